/*
 * Base type that each card extends; the abstract methods supply its screens and menu types.
 * FullCard's constructor copies getContext() once, so a later change to mContext never reaches a
 * FullCard that was already built.
 */
package com.cysanix.card.alarm.app.card;

import android.content.Context;

import java.util.HashMap;

/**
 * A card as the standalone app holds it: its id, the context it runs in, and its meta info. A
 * card supplies its full card, its mini card for a size, and the menus it supports.
 */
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
