/*
 * Numeric spinner with increase and decrease buttons over a wrapping range from minValue to
 * maxValue, 0 to 9 by default. A tap steps once. A long press sets longPressing and starts a
 * runnable that steps every 100 ms until dispatchTouchEvent sees the finger lift or the gesture
 * cancel. Each step redraws the two-digit text and reports the new value and its direction to the
 * listener, while setNumCur changes the value silently.
 */
package com.caldazo.disney.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.helper.TimeUtils;

/**
 * 自定义 NumberPicker 控件
 */
public class NumberPicker extends RelativeLayout {

    private TextView numText;

    private int maxValue = 9;
    private int minValue = 0;

    private int currentValue = 0;

    private boolean longPressing;

    private OnNumberChangeListener changeListener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up here, so setNumCur cannot be used before inflation finishes.
        numText = (TextView) findViewById(AppResources.Id.num_selected);
        numText.setText(String.valueOf(currentValue));
        findViewById(AppResources.Id.button_increase).setOnClickListener(clickListener);
        findViewById(AppResources.Id.button_decrease).setOnClickListener(clickListener);
        findViewById(AppResources.Id.button_increase).setOnLongClickListener(longClickListener);
        findViewById(AppResources.Id.button_decrease).setOnLongClickListener(longClickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.button_increase) {
                increase();
            } else {
                decrease();
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no extra click step follows when the
            // finger lifts.
            longPressing = true;
            startRepeat(v.getId() == AppResources.Id.button_increase);
            return true;
        }
    };

    private void increase() {
        // Increasing at the maximum wraps to the minimum: with a 1 to 12 range, 12 steps to 1 and
        // the listener gets (1, true).
        currentValue = currentValue == maxValue ? minValue : currentValue + 1;
        numText.setText(TimeUtils.pad2(currentValue));
        if (changeListener != null) {
            changeListener.onNumberChanged(currentValue, true);
        }
    }

    // 长按时每 100 毫秒重复一次，直到手指抬起
    private void startRepeat(final boolean increase) {
        // The first step runs on the next message-loop turn after the long press. The runnable
        // then re-posts itself and stops on the first run that finds longPressing false.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (longPressing) {
                    if (increase) {
                        increase();
                    } else {
                        decrease();
                    }
                    postDelayed(this, 100);
                }
            }
        }, 0);
    }

    private void decrease() {
        // Decreasing at the minimum wraps to the maximum; for example, a 0 to 59 minute picker
        // goes from 0 to 59.
        currentValue = currentValue == minValue ? maxValue : currentValue - 1;
        numText.setText(TimeUtils.pad2(currentValue));
        if (changeListener != null) {
            changeListener.onNumberChanged(currentValue, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This layout sees every touch before its buttons do, so lifting the finger anywhere
        // within the picker ends the repeat.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressing = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getNumCur() {
        return currentValue;
    }

    public void setListener(OnNumberChangeListener listener) {
        this.changeListener = listener;
    }

    public void setNumCur(int value) {
        // Stored as given and not reported to the listener, so setting a value in code triggers no
        // change logic.
        currentValue = value;
        numText.setText(TimeUtils.pad2(currentValue));
    }

    public void setNumMax(int value) {
        // Changing a bound leaves currentValue where it is.
        maxValue = value;
    }

    public void setNumMin(int value) {
        minValue = value;
    }

    public interface OnNumberChangeListener {
        void onNumberChanged(int value, boolean increase);
    }

}
