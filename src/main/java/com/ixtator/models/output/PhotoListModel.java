/*
 * Plain holder for one photo's title, description, date and two image addresses; each setter
 * stores the string as given, nothing is checked or derived, and unset fields stay null.
 */
package com.ixtator.models.output;

/**
 * A photo as the grids and the review screen show it.
 */
public class PhotoListModel {
	private String photoTitle;
	private String photoDescription;
	private String takenDate;
	/**
	 * The photo adapter loads this address into each grid cell.
	 */
	private String thumbUrl;
	private String photoUrl;

	public String getPhotoTitle() {
		return photoTitle;
	}

	public void setPhotoTitle(String photoTitle) {
		this.photoTitle = photoTitle;
	}

	public String getPhotoDescription() {
		return photoDescription;
	}

	public void setPhotoDescription(String photoDescription) {
		this.photoDescription = photoDescription;
	}

	public String getTakenDate() {
		return takenDate;
	}

	public void setTakenDate(String takenDate) {
		this.takenDate = takenDate;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
