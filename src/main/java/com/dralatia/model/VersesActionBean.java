package com.dralatia.model;

/**
 * The heading and the whole text of the picked verses, ready to copy or share.
 */
public class VersesActionBean {
	private final String title;
	private final String content;

	public VersesActionBean(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
