/*
 * Base for the app's fragments. After the view is created, it looks up the toolbar and, on API 19
 * and later, sizes a status-bar placeholder to the real status bar height. Subclasses may then add
 * layouts into the toolbar.
 */
package com.caldazo.disney.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.disney.AppResources;
import com.caldazo.walkr.util.StatusBarUtil;

public abstract class BaseFragment extends Fragment {
	protected Toolbar toolbar;

	/**
	 * Returns null as long as setupToolbar() has not found a toolbar.
	 * @param layoutId id of layout resource to inflate
	 */
	protected final ViewGroup addToolbarContent(int layoutId) {
		if(toolbar == null) {
			return null;
		} else {
			ViewGroup container = (ViewGroup) StatusBarUtil.inflateView(getActivity(), layoutId);
			toolbar.addView(container);
			return container;
		}
	}

	protected final void setupToolbar(View view) {
		toolbar = (Toolbar) view.findViewById(AppResources.Id.toolbar);
		View statusBarContainer = view.findViewById(AppResources.Id.status_bar_container);
		// If there is no placeholder, or the API level is below 19, the placeholder is left alone;
		// the toolbar field is still set.
		if(statusBarContainer == null || Build.VERSION.SDK_INT < 19) {
			return;
		}
		ViewGroup.LayoutParams params = statusBarContainer.getLayoutParams();
		params.height = StatusBarUtil.getStatusBarHeight(getActivity());
		statusBarContainer.setLayoutParams(params);
		statusBarContainer.setVisibility(View.VISIBLE);
		// When the light status bar cannot be applied, the dark mask is shown instead, if the
		// layout has one.
		if (!StatusBarUtil.setLightStatusBar(getActivity())) {
			View blackMask = statusBarContainer.findViewById(AppResources.Id.black_mask);
			if (blackMask != null) {
				blackMask.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupToolbar(view);
	}

}
