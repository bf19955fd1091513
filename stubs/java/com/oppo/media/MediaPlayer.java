/*
 * Stand-in for the device maker's framework (com.oppo.media): the platform's MediaPlayer, whose completion listener
 * is handed the maker's player type.
 */
package com.oppo.media;

public class MediaPlayer extends android.media.MediaPlayer {

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(MediaPlayer.this);
            }
        });
    }
}
