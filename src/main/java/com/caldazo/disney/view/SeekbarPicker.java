/*
 * Labeled slider: a SeekBar, a two-digit value label that slides with the thumb, and a tick-mark
 * ruler. onFinishInflate wires the seek bar and adds a GraduateView to the ruler container. Each
 * progress change updates the label text, moves the label to the thumb's proportional position and
 * notifies the listener. The ruler draws one tick per step up to the seek bar's maximum and
 * repositions the label on every draw.
 */
package com.caldazo.disney.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.walkr.util.CompatTransform;
import com.caldazo.walkr.util.StatusBarUtil;

/**
 * 自定义 Seekbar 控件
 */
public class SeekbarPicker extends RelativeLayout {

    private SeekBar seekBar;
    private TextView numText;
    private FrameLayout graduateContainer;
    private TextView titleText;

    private OnSeekChangeListener changeListener;

    public SeekbarPicker(Context context) {
        this(context, null);
    }

    public SeekbarPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekbarPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (SeekBar) findViewById(AppResources.Id.seek_bar);
        numText = (TextView) findViewById(AppResources.Id.seek_num);
        titleText = (TextView) findViewById(AppResources.Id.seek_title);
        seekBar.setOnSeekBarChangeListener(seekChangeHandler);
        GraduateView view = new GraduateView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        graduateContainer = (FrameLayout) findViewById(AppResources.Id.seek_graduate_container);
        graduateContainer.addView(view);
    }

    private SeekBar.OnSeekBarChangeListener seekChangeHandler = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            numText.setText(TimeUtils.pad2(progress));
            // The multiplication and division run in int before the float conversion: a 600 px
            // container with max 60 and progress 15 gives x = 150.
            float x = (graduateContainer.getWidth() * progress) / seekBar.getMax();
            CompatTransform.setTranslationX(numText, x);
            if (changeListener != null) {
                changeListener.onSeekChanged(progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public int getNumCur() {
        return seekBar.getProgress();
    }

    public void setNumChangeListener(OnSeekChangeListener listener) {
        this.changeListener = listener;
    }

    public void setNumCur(int value) {
        // SeekBar clamps progress to its range, so call setNumMax before setNumCur; the label is
        // read back from the clamped progress. A changed value also runs onProgressChanged with
        // fromUser false.
        seekBar.setProgress(value);
        numText.setText(TimeUtils.pad2(seekBar.getProgress()));
    }

    public void setNumMax(int value) {
        seekBar.setMax(value);
    }

    public void setSeekBarEnable(boolean enable) {
        seekBar.setEnabled(enable);
    }

    public void setSeekTitle(int res) {
        titleText.setText(res);
    }

    public interface OnSeekChangeListener {
        void onSeekChanged(int value, boolean fromUser);
    }

    /**
     * 刻度尺视图，每 5 格画一条长刻度
     */
    private class GraduateView extends View {

        private Paint tickPaint;

        private int lineWidth = 1;
        private int longTickLength = 8;
        private int shortTickLength = 4;

        public GraduateView(Context context) {
            this(context, null);
        }

        public GraduateView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public GraduateView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // lineWidth, longTickLength and shortTickLength are in dp and are converted to pixels
            // on each draw.
            int realWidth = StatusBarUtil.dpToPx(lineWidth, getContext());
            // The paint is built on the first draw only, with the stroke width converted at that
            // time.
            if (tickPaint == null) {
                tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                tickPaint.setColor(getResources().getColor(AppResources.Color.grey_47));
                tickPaint.setStrokeWidth(realWidth);
                tickPaint.setStyle(Paint.Style.STROKE);
            }
            int realLongLength = StatusBarUtil.dpToPx(longTickLength, getContext());
            int realShortLength = StatusBarUtil.dpToPx(shortTickLength, getContext());
            // Spacing divides the width minus one stroke among max intervals, so the last tick
            // stays inside the view: 301 px wide, a 1 px stroke and max 60 give 5 px per step.
            float padding = (float) (getWidth() - realWidth) / (float) seekBar.getMax();
            for (int i = 0; i <= seekBar.getMax(); i++) {
                // Multiples of five get the long tick, so with max 60 the long ticks fall at 0, 5,
                // 10 and so on up to 60, thirteen in all.
                if (i % 5 == 0) {
                    // realWidth / 2 is integer division, so a 1 px stroke gives an x offset of 0
                    // for the first tick.
                    canvas.drawLine(realWidth / 2 + i * padding, 0, realWidth / 2 + i * padding, realLongLength, tickPaint);
                } else {
                    canvas.drawLine(realWidth / 2 + i * padding, 0, realWidth / 2 + i * padding, realShortLength, tickPaint);
                }
            }
            canvas.drawLine(0, 0, getWidth(), 0, tickPaint);
            // Repeating the label offset here positions the label once the container has a width,
            // because progress set before layout computes x against a width of 0.
            float x = (graduateContainer.getWidth() * seekBar.getProgress()) / seekBar.getMax();
            CompatTransform.setTranslationX(numText, x);
        }

    }
}
