/*
 * Sets a view's rotation or horizontal translation on any API level. Below API 11 it goes through
 * a TransformAnimation attached to the view. From API 11 on it calls the View setters directly.
 * Those newer calls sit in HoneycombImpl, so only that nested class touches them.
 */
package com.caldazo.walkr.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public final class CompatTransform {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final class HoneycombImpl {
        static void setRotation(View view, float rotation) {
            view.setRotation(rotation);
        }

        static void setTranslationX(View view, float translationX) {
            view.setTranslationX(translationX);
        }
    }

    public static void setRotation(View view, float rotation) {
        if(TransformAnimation.LEGACY_11) {
            TransformAnimation.get(view).setRotationZ(rotation);
        } else {
            HoneycombImpl.setRotation(view, rotation);
        }
    }

    public static void setTranslationX(View view, float translationX) {
        if(TransformAnimation.LEGACY_11) {
            TransformAnimation.get(view).setTranslationX(translationX);
        } else {
            HoneycombImpl.setTranslationX(view, translationX);
        }
    }

}
