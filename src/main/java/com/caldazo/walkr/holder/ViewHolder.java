/*
 * Extends RecyclerView's holder with a list of ItemHolder pages that share one item view; bind and
 * onRecycle reach every page in the order the pages were added.
 */
package com.caldazo.walkr.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Row or screen holder: binds one model to every attached ItemHolder.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final List<ItemHolder> pages = new ArrayList<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder addPage(ItemHolder page) {
        // Attaching first gives the page its view and owner before any bind reaches it.
        page.attach(itemView, this);
        pages.add(page);
        return this;
    }

    public void bind(Object model) {
        for (ItemHolder page : pages) {
            page.bind(model);
        }
    }

    public void onRecycle() {
        for (ItemHolder page : pages) {
            page.onRecycle();
        }
    }
}
