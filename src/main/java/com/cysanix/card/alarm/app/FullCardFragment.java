/*
 * Hosts a FullCard in a support-library fragment by passing each lifecycle call on to it. On the
 * way up (attach, start, resume) the fragment's super call runs first and then the card's. On the
 * way down (stop, destroy view, destroy, detach) the card runs first, while the fragment is still
 * in its earlier state.
 */
package com.cysanix.card.alarm.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.card.alarm.app.card.FullCard;

/**
 * The fragment in which FullCardActivity shows a full card; it hands the card each lifecycle call.
 */
public class FullCardFragment extends Fragment {
	private final FullCard mFullCard;

	public FullCardFragment(FullCard fullCard) {
		mFullCard = fullCard;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFullCard.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// super is not called, so the card's own inflated view is the fragment's whole view.
		return mFullCard.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		mFullCard.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mFullCard.onResume();
	}

	@Override
	public void onStop() {
		mFullCard.onStop();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		mFullCard.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mFullCard.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		mFullCard.onDetach();
		super.onDetach();
	}
}
