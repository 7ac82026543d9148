package com.ixtator.models.input;

/**
 * One community article with its link and its author's display name.
 */
public class ArticleModel {
	private String Title;
	private String Body;
	private String PublishedDate;
	private String ArticleUrl;
	private String DisplayName;

	public String getTitle() {
		return Title;
	}

	public String getBody() {
		return Body;
	}

	public String getPublishedDate() {
		return PublishedDate;
	}

	public String getArticleUrl() {
		return ArticleUrl;
	}

	public String getDisplayName() {
		return DisplayName;
	}
}
