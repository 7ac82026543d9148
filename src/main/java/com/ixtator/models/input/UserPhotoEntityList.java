package com.ixtator.models.input;

import java.util.List;

/**
 * A page of photos, as the content service answers it.
 */
public class UserPhotoEntityList {
	private List<UserPhotoEntityModel> Entities;

	public List<UserPhotoEntityModel> getEntities() {
		return Entities;
	}
}
