package com.fennebex.odl.model;

/**
 * One comment on a lab from the comment site. The date is in Unix seconds.
 */
public class ComItem {
	private String author;
	private long date;
	private String content;
	private String rating;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}
