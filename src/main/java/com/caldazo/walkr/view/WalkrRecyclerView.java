/*
 * RecyclerView with a direct scroll helper and a generic adapter that keeps its items in a list
 * and notifies the view of each change. The adapter's holders are walkr ViewHolders: binding
 * passes the item at a position to every page of the holder, and recycling calls their onRecycle.
 * Subclasses only decide how holders are made.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class WalkrRecyclerView extends RecyclerView {

    public WalkrRecyclerView(Context context) {
        super(context);
    }

    public WalkrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalkrRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Jumps straight to the position without a smooth scroll.
     */
    public void scrollToItem(int position) {
        scrollToPosition(position);
    }

    /**
     * Holds the item list; each change notifies the view. Subclasses create the holders.
     */
    public static abstract class Adapter<T> extends RecyclerView.Adapter<com.caldazo.walkr.holder.ViewHolder> {
        /**
         * Starts empty, so a new adapter reports zero items before setData.
         */
        private List<T> data = new ArrayList<>();

        protected abstract com.caldazo.walkr.holder.ViewHolder onCreateHolder(ViewGroup parent, int viewType);

        @Override
        public com.caldazo.walkr.holder.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(com.caldazo.walkr.holder.ViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Override
        public void onViewRecycled(com.caldazo.walkr.holder.ViewHolder holder) {
            holder.onRecycle();
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Keeps the caller's list itself, so later direct edits to that list need refresh to reach
         * the view; a null list would make getItemCount throw.
         */
        public void setData(List<T> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public List<T> getData() {
            return data;
        }

        public T getItem(int position) {
            return data.get(position);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Position may range from 0 to the current size; a larger one throws
         * IndexOutOfBoundsException before any notify.
         */
        public void addItem(int position, T item) {
            data.add(position, item);
            notifyItemInserted(position);
        }

        public void updateItem(int position, T item) {
            data.set(position, item);
            notifyItemChanged(position);
        }

        public void removeItem(int position) {
            data.remove(position);
            notifyItemRemoved(position);
        }

        // to is exclusive
        public void removeRange(int from, int to) {
            // Example: removeRange(1, 3) on five items drops items 1 and 2 and notifies a removal
            // of 2 items starting at 1.
            data.subList(from, to).clear();
            notifyItemRangeRemoved(from, to - from);
        }

        /**
         * Use after changing items in place without the per-item methods.
         */
        public void refresh() {
            notifyDataSetChanged();
        }
    }
}
