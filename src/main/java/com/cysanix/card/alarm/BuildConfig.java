package com.cysanix.card.alarm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
