/*
 * Keeps one shared font holder that loads typefaces from the app's assets and hands out typefaces
 * by role. getAlarmFontManager builds the holder on first use and rebuilds it whenever it is asked
 * with a context not equal to the stored one. The getters return platform typefaces, choosing by
 * the device language through LocaleUtil.
 */
package com.cysanix.card.alarm.util;

import android.content.Context;
import android.graphics.Typeface;

public class AlarmFontManager {
    private static AlarmFontManager mManager;
    private Context mContext;
    private Typeface mFontLatoBol;
    private Typeface mFontLatoReguler;
    private Typeface mFontLatoLight;
    private Typeface mFontSkpGo;

    private AlarmFontManager(Context context) {
        mContext = context;
        mFontLatoBol = Typeface.createFromAsset(mContext.getAssets(), "fonts/lato_bol.ttf");
        mFontLatoReguler = Typeface.createFromAsset(mContext.getAssets(), "fonts/lato_reg.ttf");
        mFontLatoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/lato_lig.ttf");
        mFontLatoReguler = Typeface.createFromAsset(mContext.getAssets(), "fonts/lato_reg.ttf");
        mFontSkpGo = Typeface.createFromAsset(mContext.getAssets(), "fonts/SKPGo_M.mp3");
    }

    public static AlarmFontManager getAlarmFontManager(Context context) {
        // Each call with a different context replaces the shared instance and loads every asset
        // again.
        if (mManager == null || !context.equals(mManager.mContext)) {
            mManager = new AlarmFontManager(context);
        }
        return mManager;
    }

    public Typeface getFontLatoBol() {
        // A Korean locale gets the plain default typeface; any other language gets the bold
        // default.
        return (LocaleUtil.isKorea(mContext)) ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
    }

    public Typeface getFontLatoReguler() {
        return (LocaleUtil.isKorea(mContext)) ? Typeface.DEFAULT : Typeface.DEFAULT;
    }

    public Typeface getFontLatoLight() {
        return (LocaleUtil.isKorea(mContext)) ? Typeface.DEFAULT : Typeface.DEFAULT;
    }

    public Typeface getFontSkpGo() {
        return (LocaleUtil.isKorea(mContext)) ? Typeface.DEFAULT : Typeface.DEFAULT;
    }
}
