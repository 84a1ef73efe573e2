/*
 * Supplies the copy variant of the verse-action screen: when the action is clicked it puts the
 * built content on the clipboard and closes. It stays open if buildActionBean returns null.
 */
package com.dralatia;

import android.view.View;

import com.dralatia.model.VersesAction;
import com.dralatia.model.VersesActionBean;
import com.dralatia.util.StringUtils;

public class CopyVersesActionActivity extends VersesActionActivity {

    @Override
    public VersesAction getAction() {
        return VersesAction.COPY;
    }

    @Override
    public void onActionClicked(View view) {
        VersesActionBean bean = buildActionBean();

        if (bean != null) {
            StringUtils.toClipboard(bean.getContent(), this);

            this.finish();
        }
    }
}
