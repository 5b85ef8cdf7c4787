package com.cysanix.card.alarm.player;

import com.cysanix.card.alarm.player.IMediaPlaybackServiceCallback;

/** Plays one file path or content URI at a time for the alarm bell and the sound previews. */
interface IMediaPlaybackService {
    void openFile(String path);
    void openFileBasedOnVolume(String path, int volume);
    void play();
    void stop();
    void stopBasedOnVolume();
    boolean isPlaying();
    void registerCallback(IMediaPlaybackServiceCallback cb);
    void unregisterCallback(IMediaPlaybackServiceCallback cb);
}
