package com.cysanix.card.alarm.app.card;

/**
 * A small card of a CardContext; the standalone app shows none.
 */
public abstract class MiniCard {
}
