/*
 * Exposes an activity's resources and its list view through one interface.
 */
package com.dralatia;

import android.content.res.Resources;
import android.widget.ListView;

public interface FooterAdListActivity {
	Resources getResources();
	ListView getListView();
}
