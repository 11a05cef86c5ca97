/*
 * Chains view lookups by id under a root view and sets text, check state, image, visibility,
 * background or click listeners on the selected current view. Each finder caches its lookups in a
 * SparseArray. find returns a new finder rooted at the found view, while selectView retargets this
 * one. The setters do nothing when current is null or of the wrong type, so a chain on a missing
 * view does not throw.
 */
package com.caldazo.walkr.util;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.WeakHashMap;

public class ViewFinder {
    private static WeakHashMap<Dialog, Void> dialogCache;
    private Activity activity;
    private final SparseArray<View> views;
    private View root;
    private View current;

    static {
        dialogCache = new WeakHashMap<>();
    }

    public ViewFinder() {
        views = new SparseArray<>();
    }

    public ViewFinder(View view) {
        this();
        this.root = view;
        this.current = view;
    }

    private ViewFinder wrap(View view) {
        return new ViewFinder(view);
    }

    // Looks the view up once and caches the result, also when it is null.
    private View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            if (root != null) {
                view = root.findViewById(id);
            } else if (activity != null) {
                view = activity.findViewById(id);
            }
            views.put(id, view);
        }
        return view;
    }

    public View getView() {
        return current;
    }

    public ViewFinder find(int id) {
        // The returned finder is rooted at the found view with an empty cache, so its own find
        // calls search only under that view.
        return wrap(findView(id));
    }

    public ViewFinder setClickListener(View.OnClickListener listener) {
        if (current != null) {
            current.setOnClickListener(listener);
        }
        return this;
    }

    public ViewFinder setCurrent(View view) {
        current = view;
        return this;
    }

    public ViewFinder setText(CharSequence charSequence) {
        if (current instanceof TextView) {
            ((TextView) current).setText(charSequence);
        }
        return this;
    }

    public ViewFinder setChecked(boolean checked) {
        if (current instanceof Checkable) {
            ((Checkable) current).setChecked(checked);
        }
        return this;
    }

    public View getRoot() {
        return root;
    }

    public ViewFinder selectView(int id) {
        return setCurrent(findView(id));
    }

    public ViewFinder setTextRes(int id) {
        if (current instanceof TextView) {
            ((TextView) current).setText(id);
        }
        return this;
    }

    public ViewFinder setImageRes(int id) {
        if (current instanceof ImageView) {
            ImageView imageView = (ImageView) current;
            // An id of 0 clears the image instead of loading a resource.
            if (id == 0) {
                imageView.setImageBitmap(null);
            } else {
                imageView.setImageResource(id);
            }
        }
        return this;
    }

    public ViewFinder setVisibility(int visibility) {
        // setVisibility is called only when the value actually changes.
        if (current != null && current.getVisibility() != visibility) {
            current.setVisibility(visibility);
        }
        return this;
    }

    public ViewFinder setBackgroundRes(int id) {
        if (current != null) {
            if (id != 0) {
                current.setBackgroundResource(id);
            } else {
                // An id of 0 removes the background.
                current.setBackgroundDrawable(null);
            }
        }
        return this;
    }
}
