package com.ixtator.models.input;

import java.util.List;

/**
 * A page of a user's articles, as the content service answers it.
 */
public class UserArticleEntityList {
	private List<UserArticleEntityModel> Entities;

	public List<UserArticleEntityModel> getEntities() {
		return Entities;
	}
}
