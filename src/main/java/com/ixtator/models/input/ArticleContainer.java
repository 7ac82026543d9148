package com.ixtator.models.input;

import java.util.List;

/**
 * A page of community articles, as the content service answers it.
 */
public class ArticleContainer {
	private List<ArticleModel> Entities;

	public List<ArticleModel> getEntities() {
		return Entities;
	}
}
