/*
 * The two kinds of search: by text or by reference.
 */
package com.dralatia.model;

public enum SearchType {
	TEXT, REFERENCE
}
