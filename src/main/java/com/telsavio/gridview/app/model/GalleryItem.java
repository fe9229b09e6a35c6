/*
 * Holds one gallery entry: title, description, caption, link, thumbnail, action, type, and preview
 * image, text and text colour. All ten fields are strings, exposed through getters and setters
 * with no other behaviour.
 */
package com.telsavio.gridview.app.model;

public class GalleryItem {
	
	private String Title;
	private String Desc;
	private String Caption;
	private String URL;
	private String Thumbnail;
	private String Action;
	private String Type;
	private String PreviewImage;
	private String PreviewText;
	private String PreviewTextColor;
	
	public String getPreviewTextColor() {
		return PreviewTextColor;
	}

	/**
	 * The colour string is stored exactly as given; nothing here parses or checks it.
	 */
	public void setPreviewTextColor(String previewTextColor) {
		PreviewTextColor = previewTextColor;
	}

	public String getPreviewText() {
		return PreviewText;
	}

	public void setPreviewText(String previewText) {
		PreviewText = previewText;
	}

	public String getPreviewImage() {
		return PreviewImage;
	}

	public void setPreviewImage(String previewImage) {
		PreviewImage = previewImage;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public GalleryItem(){
		// All ten fields start as empty strings instead of null.
		this("", "", "", "", "", "", "", "", "", "");
	}
	
	/**
	 * The argument order differs from the field declaration order. Type and action come right
	 * after url, the preview values follow, and thumbnail is last. Positional calls must follow
	 * this signature, not the field list, or values land in the wrong fields without any error.
	 */
	public GalleryItem(String title, String desc, String caption, String url, String type,String action,String previewImage,String previewText, String previewTextColor, String thumbnail){
		Title = title;
		Desc = desc;
		Caption = caption;
		URL = url;
		Type = type;
		Action = action;
		PreviewImage = previewImage;
		PreviewText = previewText;
		PreviewTextColor = previewTextColor;
		Thumbnail = thumbnail;
	}

	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		Action = action;
	}

	public String getTitle() {
		return Title;
	}

	public String getDesc() {
		return Desc;
	}

	public String getCaption() {
		return Caption;
	}

	public String getURL() {
		return URL;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}
	
}
