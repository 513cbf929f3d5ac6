/*
 * Immutable value holder: the three strings are set once in the constructor and only read
 * afterwards, with no check for null or format.
 */
package com.garsalix;

/**
 * One photo of a grid: its id, thumbnail URL and download URL.
 */
public class AlbumGridElement {
	private String id,picture,source;

	public AlbumGridElement(String id, String picture, String source)
	{
		this.id=id;this.picture=picture;this.source=source;
	}
	public String getId() {
		return id;
	}
	public String getPicture() {
		return picture;
	}
	public String getSource() {
		return source;
	}
}
