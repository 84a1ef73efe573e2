/*
 * Implements the share variant of the verses action screen: a click builds the action bean through
 * the base class and hands it to StringUtils.performShare, doing nothing when no bean is built.
 */
package com.dralatia;

import android.view.View;

import com.dralatia.model.VersesAction;
import com.dralatia.model.VersesActionBean;
import com.dralatia.util.StringUtils;

/**
 * This activity is the implementation for handling the share verses action.
 *
 */
public class ShareVersesActionActivity extends VersesActionActivity {

    @Override
    public void onActionClicked(View view) {
        VersesActionBean actionBean = buildActionBean();
        if (actionBean != null) {
            StringUtils.performShare(actionBean, this);
        }
    }

    @Override
    public VersesAction getAction() {
        return VersesAction.SHARE;
    }
}
