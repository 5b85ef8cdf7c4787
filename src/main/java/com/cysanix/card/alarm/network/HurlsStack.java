package com.cysanix.card.alarm.network;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the app's request queue: Volley's HttpURLConnection stack, which speaks both
 * http and https.
 */
public class HurlsStack extends HurlStack {
}
