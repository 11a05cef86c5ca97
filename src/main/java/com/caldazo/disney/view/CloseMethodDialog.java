/*
 * Dialog for choosing how an alarm must be dismissed. It edits a working copy of the alarm's close
 * method and writes it back only on OK. Tapping a radio button or its surrounding container
 * updates the copy and keeps one radio checked, and choosing QR also launches a barcode scan from
 * the owner activity. OK and Cancel both dismiss the dialog, then forward the click to the
 * listener given to setButtonListener.
 */
package com.caldazo.disney.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.model.BaymaxModel;
import com.google.zxing.client.android.CaptureActivity;

public class CloseMethodDialog extends Dialog {

    private BaymaxModel.AlarmInfo alarm;

    private int closeMethod;
    private String methodValue;

    private RadioButton defaultRadio;
    private RadioButton shakeRadio;
    private RadioButton calcRadio;
    private RadioButton qrRadio;

    private View.OnClickListener externalClickListener;

    public CloseMethodDialog(Context context, BaymaxModel.AlarmInfo alarm) {
        super(context, AppResources.StyleRes.walkr_dialog);
        setContentView(AppResources.Layout.dialog_method);
        // The context must be an Activity: the cast fails otherwise, and startQrScan needs the
        // owner activity to receive the scan result.
        setOwnerActivity((Activity) context);

        this.alarm = alarm;

        // Working copies. methodValue is never changed in this dialog, so OK writes back the
        // alarm's own.
        closeMethod = alarm.closeMethod;
        methodValue = alarm.methodValue;

        defaultRadio = (RadioButton) findViewById(AppResources.Id.method_default_radio);
        shakeRadio = (RadioButton) findViewById(AppResources.Id.method_shake_radio);
        calcRadio = (RadioButton) findViewById(AppResources.Id.method_calc_radio);
        qrRadio = (RadioButton) findViewById(AppResources.Id.method_qr_radio);

        defaultRadio.setOnClickListener(methodClickListener);
        shakeRadio.setOnClickListener(methodClickListener);
        calcRadio.setOnClickListener(methodClickListener);
        qrRadio.setOnClickListener(methodClickListener);

        findViewById(AppResources.Id.method_default_container).setOnClickListener(methodClickListener);
        findViewById(AppResources.Id.method_shake_container).setOnClickListener(methodClickListener);
        findViewById(AppResources.Id.method_calc_container).setOnClickListener(methodClickListener);
        findViewById(AppResources.Id.method_qr_container).setOnClickListener(methodClickListener);

        findViewById(AppResources.Id.method_ok).setOnClickListener(okCancelListener);
        findViewById(AppResources.Id.method_cancel).setOnClickListener(okCancelListener);

        // If the stored value matches none of the four ordinals, no radio starts checked and
        // closeMethod keeps that value until the user picks one.
        if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT.ordinal()) {
            defaultRadio.setChecked(true);
        } else if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal()) {
            calcRadio.setChecked(true);
        } else if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_SHAKE.ordinal()) {
            shakeRadio.setChecked(true);
        } else if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal()) {
            qrRadio.setChecked(true);
        }

    }

    private View.OnClickListener methodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All four radios are cleared before one is set, so a single one stays checked whether
            // the tap landed on a radio or on its container.
            defaultRadio.setChecked(false);
            shakeRadio.setChecked(false);
            calcRadio.setChecked(false);
            qrRadio.setChecked(false);
            int id = v.getId();
            if (id == AppResources.Id.method_default_radio || id == AppResources.Id.method_default_container) {
                closeMethod = BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT.ordinal();
                defaultRadio.setChecked(true);
            } else if (id == AppResources.Id.method_shake_radio || id == AppResources.Id.method_shake_container) {
                closeMethod = BaymaxModel.AlarmCloseMethod.METHOD_SHAKE.ordinal();
                shakeRadio.setChecked(true);
            } else if (id == AppResources.Id.method_calc_radio || id == AppResources.Id.method_calc_container) {
                closeMethod = BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal();
                calcRadio.setChecked(true);
            } else if (id == AppResources.Id.method_qr_radio || id == AppResources.Id.method_qr_container) {
                closeMethod = BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal();
                qrRadio.setChecked(true);
                // The scan starts on every tap of the QR radio or container, including when QR is
                // already selected.
                startQrScan();
            }
        }
    };

    private View.OnClickListener okCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.method_ok) {
                // 二维码方式在扫码结果返回后才保存
                if (closeMethod != BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal()) {
                    // Only non-QR choices are copied onto the AlarmInfo instance passed to the
                    // constructor, so the caller sees them through that same object.
                    alarm.closeMethod = closeMethod;
                    alarm.methodValue = methodValue;
                }
                CloseMethodDialog.this.dismiss();
            } else if (v.getId() == AppResources.Id.method_cancel) {
                CloseMethodDialog.this.dismiss();
            }
            // The external listener runs after dismiss for both buttons and receives the clicked
            // view, so the caller tells OK from Cancel by its id.
            if (externalClickListener != null) {
                externalClickListener.onClick(v);
            }
        }
    };

    private void startQrScan() {
        Intent qrIntent = new Intent();
        qrIntent.setAction("com.google.zxing.client.android.SCAN");
        qrIntent.putExtra("SCAN_WIDTH", 800);
        qrIntent.putExtra("SCAN_HEIGHT", 800);
        // The scanner activity is named with setClass, so the action string alone does not decide
        // which activity opens.
        qrIntent.setClass(getContext(), CaptureActivity.class);
        // The result comes back to the owner activity's onActivityResult under request code 200,
        // not to this dialog.
        getOwnerActivity().startActivityForResult(qrIntent, 200);
    }

    public void setButtonListener(View.OnClickListener listener) {
        this.externalClickListener = listener;
    }

}
