/*
 * Activity calls plus a dark-mode-changed flag, handed to UiUtil.applyDarkModeChanges.
 */
package com.dralatia;

import android.content.Intent;

public interface DarkModeEnabled {
	Intent getIntent();
	void startActivity(Intent intent);
	void finish();
	boolean isDarkModeChanged();
	void setDarkModeNotChanged();
}
