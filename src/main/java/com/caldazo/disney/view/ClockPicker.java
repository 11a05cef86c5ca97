/*
 * Hour-and-minute picker built from two NumberPickers plus AM and PM check boxes, with 12- or
 * 24-hour mode read from the app preferences when the view is constructed. onFinishInflate must
 * run before any getter or setter, because it looks up the child views and sets the hour range to
 * 0 to 23 or 1 to 12. In 12-hour mode isAm stays in step with the check boxes, and getH and setH
 * convert between that display and a 24-hour value through TimeUtils.
 */
package com.caldazo.disney.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.TimeUtils;

public class ClockPicker extends RelativeLayout {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private CheckBox amCheck;
    private CheckBox pmCheck;

    private boolean isAm;

    /**
     * Read once per instance, so a later preference change only affects pickers created
     * afterwards.
     */
    private boolean is24Hour = BaymaxApplication.getInstance().getPrefs().is24HourFormat();

    public ClockPicker(Context context) {
        this(context, null);
    }

    public ClockPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnClickListener amPmClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            isAm = v.getId() == AppResources.Id.check_am;
            updateAmPm();
        }
    };

    private NumberPicker.OnNumberChangeListener hourChangeListener = new NumberPicker.OnNumberChangeListener() {
        @Override
        public void onNumberChanged(int number, boolean increase) {
            // 小时在 11 与 12 之间切换时翻转上午/下午
            if ((increase && number == 12) || (!increase && number == 11)) {
                // Stepping 11 up to 12, or 12 down to 11, crosses noon or midnight; the wrap from
                // 12 to 1 leaves isAm as it is.
                isAm = !isAm;
                updateAmPm();
            }
        }
    };

    private void updateAmPm() {
        amCheck.setChecked(isAm);
        pmCheck.setChecked(!isAm);
    }

    public int getH() {
        // In 12-hour mode the shown hour and the isAm flag are both needed to rebuild the 24-hour
        // value.
        return is24Hour ? hourPicker.getNumCur() : TimeUtils.to24Hour(hourPicker.getNumCur(), isAm);
    }

    public int getM() {
        return minutePicker.getNumCur();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourPicker = (NumberPicker) findViewById(AppResources.Id.picker_hour);
        minutePicker = (NumberPicker) findViewById(AppResources.Id.picker_minute);
        amCheck = (CheckBox) findViewById(AppResources.Id.check_am);
        pmCheck = (CheckBox) findViewById(AppResources.Id.check_pm);
        amCheck.setOnClickListener(amPmClickListener);
        pmCheck.setOnClickListener(amPmClickListener);
        hourPicker.setNumMax(is24Hour ? 23 : 12);
        hourPicker.setNumMin(is24Hour ? 0 : 1);
        minutePicker.setNumMax(59);
        if (!is24Hour) {
            hourPicker.setListener(hourChangeListener);
        } else {
            findViewById(AppResources.Id.am_pm).setVisibility(View.INVISIBLE);
        }
    }

    public void setH(int h) {
        if (is24Hour) {
            hourPicker.setNumCur(h);
        } else {
            // For example, h = 15 gives isAm false. The hour picker's setNumCur does not call the
            // change listener, so the hour listener does not flip isAm again.
            isAm = h < 12;
            updateAmPm();
            hourPicker.setNumCur(TimeUtils.to12Hour(h));
        }
    }

    public void setM(int m) {
        minutePicker.setNumCur(m);
    }

}
