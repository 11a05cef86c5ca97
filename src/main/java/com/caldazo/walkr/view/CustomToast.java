/*
 * Shows any given view as a toast, with a duration chosen from a length in milliseconds.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class CustomToast {

    // Toast knows only a short and a long duration; millis picks the nearer one.
    public static void show(Context context, View view, int millis) {
        Toast toast = new Toast(context);
        toast.setView(view);
        // For example, 3000 ms gives LENGTH_LONG, while 2000 ms or exactly 2750 ms gives
        // LENGTH_SHORT.
        toast.setDuration(millis > 2750 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
