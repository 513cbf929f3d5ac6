/*
 * Value holder for a list row whose natural order compares lowercased names. So 'apple' sorts
 * before 'Banana', though plain String order puts 'B' first, and two names that differ only in
 * case compare as 0.
 */
package com.garsalix;

/**
 * A liked page or a group. Ordered by name, ignoring case.
 */
public class PageListElement implements Comparable<PageListElement>{
	private String id,name,category;

	public PageListElement(String id, String name, String category)
	{
		this.id=id;this.name=name;this.category=category;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getCategory() {
		return category;
	}

	@Override
	public int compareTo(PageListElement another) {
		return name.toLowerCase().compareTo(another.name.toLowerCase());
	}
}
