/*
 * Dialog in the walkr style whose content is any layout holding a message view and some of the
 * positive, negative and never buttons. Callers set the message and one shared click listener.
 */
package com.caldazo.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldazo.disney.AppResources;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int layoutId) {
        // Cancelable by default, so Back can dismiss it.
        this(context, layoutId, true);
    }

    public CustomDialog(Context context, int layoutId, boolean cancelable) {
        super(context, AppResources.StyleRes.walkr_dialog);
        setContentView(layoutId);
        setCancelable(cancelable);
    }

    public void setMessage(int stringRes) {
        ((TextView) findViewById(AppResources.Id.dialog_message)).setText(stringRes);
    }

    /**
     * One listener for the positive, negative and never buttons that the layout has.
     */
    public void setButtonListener(View.OnClickListener listener) {
        int[] buttonIds = {AppResources.Id.alert_button_positive, AppResources.Id.alert_button_negative,
                AppResources.Id.alert_button_never};
        // Ids missing from the layout are skipped, so layouts with fewer buttons work; the
        // listener tells the buttons apart by the view it receives.
        for (int id : buttonIds) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }
}
