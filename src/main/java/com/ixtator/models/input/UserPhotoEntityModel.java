package com.ixtator.models.input;

/**
 * One photo, with the addresses of its image and its thumbnail.
 */
public class UserPhotoEntityModel {
	private String Caption;
	private String Blurb;
	private String CreatedOn;
	private String Thumbnail;
	private String Url;

	public String getCaption() {
		return Caption;
	}

	public String getBlurb() {
		return Blurb;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public String getUrl() {
		return Url;
	}
}
