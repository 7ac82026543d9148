/*
 * Plain holder for one article's title, body, publication date, link and author as strings; each
 * setter stores its value as given, with no checks, so any field can be null.
 */
package com.ixtator.models.output;

/**
 * An article as the lists and the review screen show it.
 */
public class ArticleListModel {
	/**
	 * May hold HTML, since the article adapter renders it through Html.fromHtml.
	 */
	private String articleTitle;
	private String articleBody;
	private String pubDate;
	private String articleUrl;
	private String author;

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleBody() {
		return articleBody;
	}

	public void setArticleBody(String articleBody) {
		this.articleBody = articleBody;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
