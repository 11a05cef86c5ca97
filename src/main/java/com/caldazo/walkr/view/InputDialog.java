/*
 * Walkr-style dialog with a title, one text field and positive and negative buttons, all looked up
 * by id in the given layout.
 */
package com.caldazo.walkr.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldazo.disney.AppResources;

public class InputDialog extends Dialog {

    public InputDialog(Context context, int layoutId) {
        super(context, AppResources.StyleRes.walkr_dialog);
        setContentView(layoutId);
    }

    /**
     * The title goes into the layout's own input_title view instead of the window title.
     */
    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(AppResources.Id.input_title)).setText(titleId);
    }

    public void setInputText(String text) {
        ((EditText) findViewById(AppResources.Id.input_text)).setText(text);
    }

    public String getInputText() {
        // Reads the field anew on each call, so it returns what is typed at that moment.
        return ((EditText) findViewById(AppResources.Id.input_text)).getText().toString();
    }

    /**
     * Both buttons share the listener, which must check the clicked view's id to tell confirm from
     * cancel.
     */
    public void setButtonListener(View.OnClickListener listener) {
        findViewById(AppResources.Id.input_button_positive).setOnClickListener(listener);
        findViewById(AppResources.Id.input_button_negative).setOnClickListener(listener);
    }
}
