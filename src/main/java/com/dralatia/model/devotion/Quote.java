package com.dralatia.model.devotion;

/**
 * A quoted passage of a reading and its reference, e.g. "John 3:16" or "1 John 4:8, 16".
 */
public class Quote {
	private final String content;
	private final String reference;

	public Quote(String content, String reference) {
		this.content = content;
		this.reference = reference;
	}

	public String getContent() {
		return content;
	}

	public String getReference() {
		return reference;
	}
}
