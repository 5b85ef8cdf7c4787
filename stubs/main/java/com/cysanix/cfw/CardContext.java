/*
 * Stand-in for the launcher's card framework (com.cysanix.cfw), the host program that loads this
 * plug-in: not rebuilt here, only the members the plug-in calls. A card: its id, the context it
 * runs in and its meta info; it supplies its full card, its mini card for a size, and its menus.
 */
package com.cysanix.cfw;

import android.content.Context;

import java.util.HashMap;

public abstract class CardContext {
	protected final String mId;
	protected Context mContext;
	protected final HashMap<String, Object> mMetaInfo;

	public CardContext(String id, Context context, HashMap<String, Object> metaInfo) {
		mId = id;
		mContext = context;
		mMetaInfo = metaInfo;
	}

	public Context getContext() {
		return mContext;
	}

	public abstract FullCard getFullCard();

	public abstract MiniCard getMiniCard(int cardSize);

	public abstract int[] getSupportMenuType();
}
