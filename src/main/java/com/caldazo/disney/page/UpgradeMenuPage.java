/*
 * A menu item that opens an upgrade dialog. One listener handles the menu tap and both dialog
 * buttons, dispatching by view id.
 */
package com.caldazo.disney.page;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.util.StoreLinks;
import com.caldazo.walkr.view.CustomDialog;

public class UpgradeMenuPage extends BaseModelPage {
    private FragmentActivity activity;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Built on the first menu tap, with this same listener as its button listener. The
        // positive and negative branches rely on that and can only fire after it exists.
        private CustomDialog dialog;

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.menu_upgrade) {
                if (dialog == null) {
                    dialog = new CustomDialog(activity, AppResources.Layout.dialog_upgrade, false);
                    dialog.setMessage(AppResources.StringResources.content_upgrade);
                    dialog.setButtonListener(this);
                }
                dialog.show();
            } else if (v.getId() == AppResources.Id.alert_button_positive) {
                // Opens the store page for a fixed package name, then closes the dialog. The
                // dialog is kept for later menu taps.
                StoreLinks.openAppPage(activity, "com.example.baymax");
                dialog.dismiss();
            } else if (v.getId() == AppResources.Id.alert_button_negative) {
                dialog.dismiss();
            }
        }
    };

    @Override
    protected void bind(BaymaxModel model) {
        activity = BaymaxApplication.getInstance().getCurrentActivity();
        finder.find(AppResources.Id.menu_upgrade).setClickListener(clickListener);
    }
}
