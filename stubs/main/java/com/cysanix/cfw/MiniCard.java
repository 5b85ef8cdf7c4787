/*
 * Stand-in for the launcher's card framework (com.cysanix.cfw), the host program that loads this
 * plug-in: not rebuilt here. A small card on the launcher's home screen. The launcher gives it
 * the viewer it sits in and the callback that opens the full card.
 */
package com.cysanix.cfw;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MiniCard {

	/** The launcher's side of a mini card. */
	public interface Callback {
		void onShowFullCard(CardContext cardContext);
	}

	/** Where the launcher shows a mini card. */
	public interface CardViewer {
		boolean isOn();
	}

	protected CardContext mCardContext;
	protected android.content.Context mContext;
	protected CardViewer mCardViewer;
	private Callback mCallback;

	public MiniCard(CardContext cardContext) {
		mCardContext = cardContext;
		mContext = cardContext.getContext();
	}

	/** Called by the launcher before it shows the card. */
	public void setHost(CardViewer cardViewer, Callback callback) {
		mCardViewer = cardViewer;
		mCallback = callback;
	}

	public Callback getCallback() {
		return mCallback;
	}

	public abstract int getCardLayout();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getCardLayout(), container, false);
	}

	public void onAttach(Activity activity) {
	}

	public void onDetach() {
	}

	public void onDestroy() {
	}
}
