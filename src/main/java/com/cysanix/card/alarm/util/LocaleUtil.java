/*
 * Reports whether the current configuration's locale language is Korean, "ko".
 */
package com.cysanix.card.alarm.util;

import android.content.Context;

public class LocaleUtil {
  /**
   * 한국어 인지 체크한다.
   */
  public static boolean isKorea(final Context context) {
      return context.getResources().getConfiguration().locale.getLanguage().equals("ko");
  }
}
