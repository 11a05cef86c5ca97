/*
 * Emulates View rotation and translation on old API levels by attaching a zero-length Animation
 * whose applyTransformation writes a matrix built from stored properties. get() keeps one instance
 * per view and replaces it when the view's animation was swapped out. Each setter captures the old
 * on-screen bounds, changes the property, then invalidates the union of old and new bounds in the
 * parent. That way both the vacated and the newly covered areas redraw. Only Z rotation and X
 * translation have setters, so alpha, scale, X/Y rotation, Y translation and pivot keep their
 * constructor values.
 */
package com.caldazo.walkr.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class TransformAnimation extends Animation {
    public static final boolean LEGACY_11;
    public static final boolean LEGACY_14;
    /**
     * The keys are weak, and each value holds its view only through a WeakReference, so the map
     * does not keep views alive.
     */
    private static final WeakHashMap<View, TransformAnimation> animators;
    private float alpha;
    private final RectF bounds;
    private final Camera camera;
    private final WeakReference<View> target;
    private final RectF tempBounds;
    private float scaleX;
    private float scaleY;
    private final Matrix matrix;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float translationX;
    private float translationY;
    private boolean hasPivot;
    private float pivotX;
    private float pivotY;

    static {
        // LEGACY_11 is true below API 11, where View has no setRotation or setTranslationX.
        LEGACY_11 = Build.VERSION.SDK_INT < 11;
        LEGACY_14 = Build.VERSION.SDK_INT < 14;
        animators = new WeakHashMap<>();
    }

    private TransformAnimation(View view) {
        this.camera = new Camera();
        this.alpha = 1.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.bounds = new RectF();
        this.tempBounds = new RectF();
        this.matrix = new Matrix();
        // A zero duration with fillAfter applies the transformation at once and keeps it
        // afterwards.
        this.setDuration(0L);
        this.setFillAfter(true);
        view.setAnimation(this);
        this.target = new WeakReference<>(view);
    }

    public static TransformAnimation get(View view) {
        TransformAnimation transformAnimation = animators.get(view);
        // A replacement starts from default values, so earlier rotation or translation on this
        // view is lost.
        if (transformAnimation == null || transformAnimation != view.getAnimation()) {
            transformAnimation = new TransformAnimation(view);
            animators.put(view, transformAnimation);
        }
        return transformAnimation;
    }

    /**
     * Saves the current transformed bounds into bounds, for invalidateView to union with the new
     * ones.
     */
    private void captureBounds() {
        View view = target.get();
        if(view != null) {
            computeBounds(bounds, view);
        }
    }

    private void transformMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        // Without an explicit pivot, the view's centre is used.
        float pivotX = this.hasPivot ? this.pivotX : width / 2.0f;
        float pivotY = this.hasPivot ? this.pivotY : height / 2.0f;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;
        if(rotationX != 0.0f || rotationY != 0.0f || rotationZ != 0.0f) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            // Shifting the pivot to the origin before the camera matrix and back after makes the
            // rotation turn about the pivot.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if(scaleX != 1.0f || scaleY != 1.0f) {
            matrix.postScale(scaleX, scaleY);
            // Keeps the pivot fixed while scaling: width 100, pivot 50, scale 2 moves the pivot to
            // 100, and the shift of -(0.5)(200 - 100) = -50 puts it back at 50.
            matrix.postTranslate(-(pivotX / width) * (width * scaleX - width), -(pivotY / height) * (height * scaleY - height));
        }

        matrix.postTranslate(this.translationX, this.translationY);
    }

    private void computeBounds(RectF rect, View view) {
        rect.set(0.0F, 0.0F, view.getWidth(), view.getHeight());
        Matrix transform = this.matrix;
        transform.reset();
        this.transformMatrix(transform, view);
        this.matrix.mapRect(rect);
        // After mapping, the rect is offset by the view's position, so it is in parent coordinates
        // as invalidate expects.
        rect.offset(view.getLeft(), view.getTop());
        float swap;
        // Puts the edges back in order, so left <= right and top <= bottom.
        if (rect.right < rect.left) {
            swap = rect.right;
            rect.right = rect.left;
            rect.left = swap;
        }

        if (rect.bottom < rect.top) {
            swap = rect.top;
            rect.top = rect.bottom;
            rect.bottom = swap;
        }

    }

    // Invalidates the union of the old and the new bounds in the parent.
    private void invalidateView() {
        View view = this.target.get();
        if(view == null) {
            return;
        }
        if (view.getParent() != null) {
            RectF rect = this.tempBounds;
            this.computeBounds(rect, view);
            rect.union(this.bounds);
            ((View)view.getParent()).invalidate((int)Math.floor(rect.left), (int)Math.floor(rect.top), (int)Math.ceil(rect.right), (int)Math.ceil(rect.bottom));
        }

    }

    public void setRotationZ(float rotationZ) {
        // An unchanged value skips both the bounds capture and the invalidate.
        if(this.rotationZ != rotationZ) {
            this.captureBounds();
            this.rotationZ = rotationZ;
            this.invalidateView();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = target.get();
        if(view != null) {
            t.setAlpha(this.alpha);
            transformMatrix(t.getMatrix(), view);
        }
    }

    public void setTranslationX(float translationX) {
        if(this.translationX != translationX) {
            this.captureBounds();
            this.translationX = translationX;
            this.invalidateView();
        }
    }
}
