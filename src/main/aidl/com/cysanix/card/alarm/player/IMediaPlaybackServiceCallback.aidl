package com.cysanix.card.alarm.player;

/** Told by the playback service when a file has played to its end. */
oneway interface IMediaPlaybackServiceCallback {
    void onCompleted();
}
