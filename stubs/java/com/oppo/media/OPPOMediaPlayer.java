/*
 * Stand-in for the device maker's framework (com.oppo.media): the maker's second player, for sources the platform's
 * player cannot open. Here it is the platform's MediaPlayer, whose listeners are handed the maker's player type.
 */
package com.oppo.media;

/**
 * Each setter wraps the given listener in the platform's listener of the same kind, which calls it
 * with this player in place of the platform's, passes what, extra and percent on unchanged, and
 * returns the listener's answer for errors and info.
 */
public class OPPOMediaPlayer extends android.media.MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(OPPOMediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(OPPOMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(OPPOMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(OPPOMediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(OPPOMediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(OPPOMediaPlayer mp, int what, int extra);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(OPPOMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        super.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(OPPOMediaPlayer.this, percent);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(OPPOMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(OPPOMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        super.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(android.media.MediaPlayer mp) {
                listener.onSeekComplete(OPPOMediaPlayer.this);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onInfo(OPPOMediaPlayer.this, what, extra);
            }
        });
    }
}
