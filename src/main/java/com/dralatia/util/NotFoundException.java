/*
 * Unchecked exception whose message is the identifier passed in.
 */
package com.dralatia.util;

public class NotFoundException extends RuntimeException {
	private static final long serialVersionUID = -4543869085458678682L;

	public NotFoundException(String id) {
		super(id);
	}
}
