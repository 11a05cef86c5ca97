/*
 * Helpers for dp-to-pixel conversion, status bar height, layout inflation and dark status bar
 * icons. setLightStatusBar tries a MIUI window flag first, then a Meizu flag, both through
 * reflection, and then the API 23 light-status-bar flag. Each vendor attempt returns false on any
 * failure, so the next one gets its turn.
 */
package com.caldazo.walkr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * Adding 0.5 before the int cast rounds half up: density 1.5 and 3dp give 4.5 + 0.5 = 5.0, so
     * 5 pixels.
     */
    public static int dpToPx(float dp, Context context) {
        return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5F);
    }

    public static int getStatusBarHeight(Context context) {
        // The 24dp default is what callers get if the lookup below throws.
        int height = dpToPx(24.0F, context);

        try {
            // Reads the framework's internal resource id for the bar height by reflection; the
            // instance exists only to pass to Field.get.
            Class dimenClass = Class.forName("com.android.internal.R$dimen");
            Object obj = dimenClass.newInstance();
            Field localField = dimenClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(localField.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    public static <T extends View> T inflateView(Context context, int layoutId) {
        // With no parent, the root's layout params from the XML are not applied.
        return (T) LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static <T extends View> T inflateView(ViewGroup parent, int layoutId) {
        // The parent supplies layout params, but attachToRoot is false, so the caller still adds
        // the view; a RecyclerView does this itself.
        return (T)LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static boolean setLightStatusBar(Activity activity) {
        if (setMiuiStatusBarDark(activity.getWindow(), true)) {
            return true;
        } else if (setMeizuStatusBarDark(activity.getWindow(), true)) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 23) {
            Window window = activity.getWindow();
            // Translucency is cleared and the window draws the bar background, so the transparent
            // color and the light-icon flag take effect. LAYOUT_FULLSCREEN lets content run under
            // the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            return true;
        } else {
            // Below API 23, with neither vendor flag available, the window is left unchanged.
            return false;
        }
    }

    private static boolean setMeizuStatusBarDark(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field darkFlagField = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlagField.setAccessible(true);
                meizuFlagsField.setAccessible(true);
                // The flag constant is static, so no instance is passed.
                int darkFlag = darkFlagField.getInt(null);
                int meizuFlags = meizuFlagsField.getInt(attributes);
                if (dark) {
                    meizuFlags |= darkFlag;
                } else {
                    // Clearing only happens for dark = false, which setLightStatusBar never
                    // passes.
                    meizuFlags &= ~darkFlag;
                }
                meizuFlagsField.setInt(attributes, meizuFlags);
                window.setAttributes(attributes);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private static boolean setMiuiStatusBarDark(Window window, boolean dark) {
        if (window != null) {
            Class windowClass = window.getClass();
            try {
                Class clazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(clazz);
                Method extraFlagField = windowClass.getMethod("setExtraFlags",int.class,int.class);
                if (dark) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets it,
                    // and 0 with the flag as mask clears it.
                    extraFlagField.invoke(window,darkModeFlag,darkModeFlag);
                } else {
                    extraFlagField.invoke(window,0,darkModeFlag);
                }
                return true;
            } catch (Exception ex) {
            }
        }
        return false;
    }
}
