/*
 * Holds one album's id, name, photo count and optional owner, location and user name, and sorts
 * albums by name ignoring case. The constructors chain, so the shorter ones leave owner, location
 * and user name as empty strings rather than null.
 */
package com.garsalix;

public class AlbumListElement implements Comparable<AlbumListElement>{
	private String id,name,username,owner,location;
	private int count;
	
	
	public String getLocation() {
		return location;
	}
	public String getId() {
		return id;
	}
	public String getOwner() {
		return owner;
	}
	public String getUserName() {
		return username;
	}
	public void setUserName(String name) {
		username = name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public AlbumListElement(String id, String name,int count)
	{
		this.id=id;this.name=name;this.count=count;
		username="";
		owner="";
		location="";
	}
	
	public AlbumListElement(String id, String name,int count,String owner)
	{
		this(id,name, count);
		this.owner=owner;
	}
	
	public AlbumListElement(String id, String name,int count,String owner,String location)
	{
		this(id,name, count,owner);
		this.location=location;
	}
	
	@Override
	public int compareTo(AlbumListElement another) {
		return name.toLowerCase().compareTo(another.name.toLowerCase());
	}

}
