package com.dralatia.model;

/**
 * What VersesActionActivity does with the picked verses: the button's word and the title's end.
 */
public enum VersesAction {
	COPY("Copy", "Copy Verses"),
	SHARE("Share", "Share Verses");

	private final String label;
	private final String title;

	VersesAction(String label, String title) {
		this.label = label;
		this.title = title;
	}

	public String getLabel() {
		return label;
	}

	public String getTitle() {
		return title;
	}
}
