/*
 * Holds one user article's title, body and creation text as strings, with getters only.
 */
package com.ixtator.models.input;

/**
 * One of a user's articles.
 */
public class UserArticleEntityModel {
	private String Title;
	private String Body;
	private String CreatedOn;

	public String getTitle() {
		return Title;
	}

	public String getBody() {
		return Body;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}
}
