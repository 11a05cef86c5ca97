/*
 * Base class for the binders of a list row. attach stores the row view and its ViewHolder and
 * builds a ViewFinder over the view; bind then fills the row from one data object.
 */
package com.caldazo.walkr.holder;

import android.view.View;

import com.caldazo.walkr.util.ViewFinder;

public abstract class ItemHolder {
    protected View itemView;
    protected ViewHolder holder;
    protected ViewFinder finder;

    public void attach(View view, ViewHolder holder) {
        this.itemView = view;
        this.holder = holder;
        this.finder = new ViewFinder(view);
    }

    protected abstract void bind(Object obj);

    protected abstract void onRecycle();
}
