/*
 * Gives list fragments an AlarmAdapter attached to the recycler_view, laid out as a vertical
 * linear list.
 */
package com.caldazo.disney.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.adapter.AlarmAdapter;
import com.caldazo.walkr.view.WalkrRecyclerView;

public abstract class ListFragment extends BaseFragment {
	protected AlarmAdapter adapter;
	protected WalkrRecyclerView recyclerView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.adapter = new AlarmAdapter();
		this.recyclerView = (WalkrRecyclerView) view.findViewById(AppResources.Id.recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
		this.recyclerView.setAdapter(adapter);
		// The adapter and list are set before the super call, so subclasses that call super first
		// can fill the adapter right after.
		super.onViewCreated(view, savedInstanceState);
	}

}
