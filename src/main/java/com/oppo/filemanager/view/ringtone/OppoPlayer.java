/*
 * Wraps the platform MediaPlayer and falls back to OPPOMediaPlayer when the platform player fails.
 * Each call goes to the platform player until a data source, prepare or start call on it fails, or
 * it reports an asynchronous error. The wrapper then switches to the fallback and replays the
 * remembered source, display and prepare mode, up to the lifecycle state already reached. The
 * isNeedChange flag picks the active player, and mCurrentState records how far the caller has
 * driven the lifecycle. Client listeners registered on the wrapper get callbacks from whichever
 * player is active. Callers are expected to set a source, then prepare or prepareAsync, then
 * start; reset returns to the platform player.
 */
package com.oppo.filemanager.view.ringtone;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.oppo.media.OPPOMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class OppoPlayer {
    private static String TAG = "OppoPlayer";
    private OPPOMediaPlayer mOppoMediPlayer;
    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    // created
    public final static int MEDIA_PLAYER_IDLE = 1 << 0;
    // data source is set
    public final static int MEDIA_PLAYER_INITIALIZED = 1 << 1;
    // doing prepareAsync
    public final static int MEDIA_PLAYER_PREPARING = 1 << 2;
    // prepareAsync is over,ready to play or seek
    public final static int MEDIA_PLAYER_PREPARED = 1 << 3;
    // player is playing
    public final static int MEDIA_PLAYER_STARTED = 1 << 4;
    // player is stopped
    public final static int MEDIA_PLAYER_STOPPED = 1 << 6;
    // player is paused
    public final static int MEDIA_PLAYER_PAUSED = 1 << 5;
    // player complete
    public final static int MEDIA_PLAYER_PLAYBACK_COMPLETE = 1 << 7;
    /**
     * Holds one of the MEDIA_PLAYER_* flags. handleMediaPlayerError and getDuration compare it
     * numerically, so the order of the bit values matters. IDLE is 1, INITIALIZED 2, PREPARING 4,
     * STARTED 16, PAUSED 32 and STOPPED 64, which means PAUSED and STOPPED both count as past
     * PREPARING.
     */
    private int mCurrentState;
    /**
     * The uri, path, file descriptor and headers are kept only so that handleMediaPlayerError can
     * hand the same source to the fallback player; it checks mfd first, then mPath, then mUri.
     */
    private Uri mUri = null;
    private String mPath = null;
    /**
     * Kept so that a switch to the fallback can reattach the same display.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mMediaPlayer;
    /**
     * When true, every routed call goes to mOppoMediPlayer instead of mMediaPlayer. Only
     * createOPPOMediaPlayer sets it; reset and release clear it.
     */
    private boolean isNeedChange = false;
    private Context mContext = null;
    private Map<String, String> mHeaders = null;
    private FileDescriptor mfd = null;
    /**
     * Records which prepare variant the caller last used, so that a replay after an error repeats
     * the same kind of prepare; it stays true until prepare() is called.
     */
    private boolean mPrepareAsync = true;
    /**
     * A value of -1 means no session id is known. A fallback player only inherits the id when it
     * is created while this value is above zero.
     */
    private int mAudioSessionId = -1;
    /**
     * Client-facing callback interfaces. Each one receives this wrapper rather than the underlying
     * player, so callers never see which player is active.
     */
    public interface OnErrorListener {
        boolean onError(OppoPlayer oppoPlayer, int what,
                int extra);
    }
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(OppoPlayer oppoPlayer, int width,
                int height);
    }
    public interface OnSeekCompleteListener {
        void onSeekComplete(OppoPlayer oppoPlayer);
    }
    public interface OnCompletionListener {
        void onCompletion(OppoPlayer oppoPlayer);
    }
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(OppoPlayer oppoPlayer, int percent);
    }
    public interface OnPreparedListener {
        void onPrepared(OppoPlayer oppoPlayer);
    }
    public interface OnInfoListener{
        boolean onInfo(OppoPlayer oppoPlayer,int what , int extra);
    }

    public final static int MEDIA_ERROR_UNKNOWN = 1;

    /**
    * The video is streamed and its container is not valid for progressive
    * playback i.e the video's index (e.g moov atom) is not at the start of the
    * file.
    */
    public final static int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    /**
    * Media server died. In this case, the application must release the
    * MediaPlayer object and instantiate a new one.
    */
    public final static int MEDIA_ERROR_SERVER_DIED = 100;
    /**
     * Builds the platform player and bridges each of its callbacks to the matching client
     * listener. The listener fields are read when a callback fires, so listeners registered after
     * construction still receive events.
     */
    public OppoPlayer() {
        Log.e(TAG, "OppoPlayer() is running!!");
        mCurrentState = MEDIA_PLAYER_IDLE;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(OppoPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(OppoPlayer.this, percent);
                }
            }

        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(OppoPlayer.this);
                }
            }

        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Log.e(TAG, "mMediaPlayer  onErroer is running!!");
                // fall back to OPPOMediaPlayer and restore the previous state
                handleMediaPlayerError();
                // Returning true marks the error as handled. Under MediaPlayer's contract,
                // returning false would also fire onCompletion, which the client would otherwise
                // see as a normal end of playback.
                return true;
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(OppoPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(OppoPlayer.this, what, extra);
                }
                // Always reports the info as handled, whatever the client listener returns.
                return true;
            }
        });
    }

    /**
     * Switches to the fallback player and rebuilds the state recorded in mCurrentState. For
     * example, from STARTED (16) it sets the data source (16 >= 2), then prepares (16 >= 4), then
     * starts (16 == 16). From PAUSED (32), it sets the source and prepares but does not start.
     * Every replay failure is reported to the client as MEDIA_ERROR_UNKNOWN and stops the replay.
     */
    private void handleMediaPlayerError() {
        createOPPOMediaPlayer();
        Log.e(TAG, "handleMediaPlayerError mCurrentState :" + mCurrentState);
        // The saved state has to be captured before the reset to IDLE, because the setter and
        // prepare calls below overwrite mCurrentState as they run.
        int mChangeState = mCurrentState;
        mCurrentState = MEDIA_PLAYER_IDLE;
        if (mChangeState >= MEDIA_PLAYER_INITIALIZED) {
            try {
                // The file descriptor wins over path and uri. setDataSource(FileDescriptor) leaves
                // mPath and mUri as they were, so stale values may still be present.
                if (mfd != null) {
                    mOppoMediPlayer.setDataSource(mfd);
                } else if (mPath != null) {
                    mOppoMediPlayer.setDataSource(mPath, mHeaders);
                } else if (mUri != null) {
                    mOppoMediPlayer.setDataSource(mContext, mUri, mHeaders);
                }
                Log.e(TAG, "handleMediaPlayerError mOppoMediPlayer.setDataSource ");
            } catch (IOException ex) {
                Log.w(TAG, "Unable to open content: " + mUri, ex);
                ex.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "Unable to open content: " + mUri, ex);
                ex.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            mCurrentState = MEDIA_PLAYER_INITIALIZED;
            // setDisplay now routes to the fallback, because createOPPOMediaPlayer has already set
            // isNeedChange.
            if (mSurfaceHolder != null) {
                setDisplay(mSurfaceHolder);
            }
        }

        if (mChangeState >= MEDIA_PLAYER_PREPARING) {
            if (mPrepareAsync) {
                // With the fallback active, prepareAsync reports an IllegalStateException through
                // the error listener instead of throwing it.
                prepareAsync();
            } else {
                try {
                    prepare();
                } catch (IOException ex) {
                    Log.w(TAG, "prepare IOException");
                    ex.printStackTrace();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                } catch (IllegalArgumentException ex) {
                    Log.w(TAG, "prepare IllegalArgumentException");
                    ex.printStackTrace();
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                    return;
                }
                Log.e(TAG, "handleMediaPlayerError mOppoMediPlayer.prepare ");
            }
        }
        // Resumes playback only if it was running. PAUSED, STOPPED and PLAYBACK_COMPLETE stay
        // prepared but idle on the fallback.
        if (mChangeState == MEDIA_PLAYER_STARTED) {
            start();
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (isNeedChange) {
            mOppoMediPlayer.setVolume(leftVolume, rightVolume);
        } else {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setAudioSessionId(int sessionId) {
        if (isNeedChange) {
            mOppoMediPlayer.setAudioSessionId(sessionId);
        } else {
            mMediaPlayer.setAudioSessionId(sessionId);
        }
        // Cached so that a fallback player created later can copy the same session id.
        mAudioSessionId = sessionId;
    }

    /**
     * Reads the id from the active player and refreshes the cache, so later fallback creation uses
     * the current value.
     */
    public int getAudioSessionId() {
        if (isNeedChange) {
            mAudioSessionId = mOppoMediPlayer.getAudioSessionId();
        } else {
            mAudioSessionId = mMediaPlayer.getAudioSessionId();
        }
        return mAudioSessionId;
    }

    /**
     * Resetting the fallback also clears isNeedChange, so the next source is tried on the platform
     * player first. The fallback instance itself is kept and reused.
     */
    public void reset() {
        Log.e(TAG, "OppoPlayer() reset()!!");
        if (isNeedChange) {
            mOppoMediPlayer.reset();
            isNeedChange = false;
        } else {
            mMediaPlayer.reset();
        }
        mCurrentState = MEDIA_PLAYER_IDLE;
    }

    public void stop() {
        Log.e(TAG, "OppoPlayer() stop()!!");
        if (isNeedChange) {
            mOppoMediPlayer.stop();
        } else {
            mMediaPlayer.stop();
        }
        // A later error replay treats STOPPED (64) as at least PREPARING and re-prepares, but does
        // not start.
        mCurrentState = MEDIA_PLAYER_STOPPED;
    }

    /**
     * Releases both players and clears the flag and the cached session id, so the wrapper keeps no
     * player to route to.
     */
    public void release() {
        Log.e(TAG, "OppoPlayer() release()!!");
        if (mOppoMediPlayer != null) {
            mOppoMediPlayer.release();
            mOppoMediPlayer = null;
        }
        mMediaPlayer.release();
        mMediaPlayer = null;
        isNeedChange = false;
        mAudioSessionId = -1;
        mCurrentState = MEDIA_PLAYER_IDLE;
    }

    /**
     * Clears the path and descriptor so that a replay uses this uri. If the fallback's
     * setDataSource also throws, the exception reaches the caller and mCurrentState keeps its
     * previous value.
     */
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, IllegalStateException {
        mContext = context;
        mUri = uri;
        mPath = null;
        mfd = null;
        try {
            mMediaPlayer.setDataSource(mContext, uri);
        } catch (IOException e) {
            createOPPOMediaPlayer();
            mOppoMediPlayer.setDataSource(mContext, mUri);
        } catch (IllegalArgumentException e) {
            createOPPOMediaPlayer();
            mOppoMediPlayer.setDataSource(mContext, mUri);
        }
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
    }

    /**
     * Resets the platform player and marks the fallback as active. The fallback is created once
     * and its bridging listeners are attached only on creation; on later switches it is just
     * reset, so its listeners stay attached.
     */
    private void createOPPOMediaPlayer() {
        mMediaPlayer.reset();
        isNeedChange = true;
        if (mOppoMediPlayer != null) {
            mOppoMediPlayer.reset();
        } else {
            mOppoMediPlayer = new OPPOMediaPlayer();
            // The session id is copied only at creation and only when positive. A fallback that is
            // being reused keeps whatever id it already had.
            if (mAudioSessionId > 0) {
                mOppoMediPlayer.setAudioSessionId(mAudioSessionId);
            }
            mOppoMediPlayer.setOnPreparedListener(new OPPOMediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(OPPOMediaPlayer mp) {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(OppoPlayer.this);
                    }
                }
            });
            mOppoMediPlayer.setOnBufferingUpdateListener(new OPPOMediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(OPPOMediaPlayer mp, int percent) {
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(OppoPlayer.this, percent);
                    }
                }

            });
            mOppoMediPlayer.setOnCompletionListener(new OPPOMediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(OPPOMediaPlayer mp) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(OppoPlayer.this);
                    }
                }
            });
            // Unlike the platform player's error bridge, errors from the fallback go straight to
            // the client, because there is nothing further to fall back to.
            mOppoMediPlayer.setOnErrorListener(new OPPOMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(OPPOMediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "OPPOMediaPlayer onErroer is running!!");
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(OppoPlayer.this, what, extra);
                    }
                    return true;
                }
            });

            mOppoMediPlayer.setOnSeekCompleteListener(new OPPOMediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(OPPOMediaPlayer mp) {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(OppoPlayer.this);
                    }
                }
            });
            mOppoMediPlayer.setOnInfoListener(new OPPOMediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(OPPOMediaPlayer mp, int what, int extra) {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(OppoPlayer.this, what, extra);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Sets INITIALIZED before trying either player. Failures on the fallback are not thrown; they
     * reach the client as MEDIA_ERROR_UNKNOWN, and the state stays INITIALIZED.
     */
    public void setDataSource(Context context, Uri uri,
            Map<String, String> headers) {
        mContext = context;
        mUri = uri;
        mHeaders = headers;
        mPath = null;
        mfd = null;
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(mContext, uri, headers);
        } catch (IOException e) {
            createOPPOMediaPlayer();
            try {
                Log.e(TAG, "setDataSource3333333 is running!!");
                mOppoMediPlayer.setDataSource(mContext, uri, headers);
            } catch (IllegalArgumentException e1) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        } catch (IllegalArgumentException e) {
            createOPPOMediaPlayer();
            try {
                Log.e(TAG, "setDataSource44444444 is running!!");
                mOppoMediPlayer.setDataSource(mContext, uri, headers);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    /**
     * Leaves mUri as it was. A later replay still uses this path, because handleMediaPlayerError
     * checks mPath before mUri. Fallback failures are thrown to the caller.
     */
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, IllegalStateException {
        mPath = path;
        mfd = null;
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(mPath);
        } catch (IOException e) {
            Log.e(TAG, "mMediaPlayer setDataSource IOException createOPPOMediaPlayer !!");
            createOPPOMediaPlayer();
            mOppoMediPlayer.setDataSource(mPath);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "mMediaPlayer setDataSource IllegalArgumentException createOPPOMediaPlayer !!");
            createOPPOMediaPlayer();
            mOppoMediPlayer.setDataSource(mPath);
        }
    }

    /**
     * Setter failures on the fallback player are reported through the error listener as
     * MEDIA_ERROR_UNKNOWN rather than thrown.
     */
    public void setDataSource(String path, Map<String, String> headers) {
        mPath = path;
        mHeaders = headers;
        mfd = null;
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        try {
            mMediaPlayer.setDataSource(mPath);
        } catch (IllegalArgumentException e) {
            createOPPOMediaPlayer();
            try {
                // The remembered headers are passed to the fallback here, and again on any replay.
                mOppoMediPlayer.setDataSource(mPath, mHeaders);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        } catch (IOException e) {
            createOPPOMediaPlayer();
            try {
                mOppoMediPlayer.setDataSource(mPath, mHeaders);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    /**
     * Errors from either player are handled the same way, by switching to the fallback. Errors
     * from the fallback only reach the client listener.
     */
    public void setDataSource(FileDescriptor fd) {
        mCurrentState = MEDIA_PLAYER_INITIALIZED;
        mfd = fd;
        try {
            mMediaPlayer.setDataSource(mfd);
        } catch (IllegalArgumentException e) {
            createOPPOMediaPlayer();
            try {
                mOppoMediPlayer.setDataSource(mfd);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        } catch (IOException e) {
            createOPPOMediaPlayer();
            try {
                mOppoMediPlayer.setDataSource(mfd);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    /**
     * The holder is remembered before routing, so a later switch can reattach it to the fallback.
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        if (isNeedChange) {
            mOppoMediPlayer.setDisplay(sh);
        } else {
            mMediaPlayer.setDisplay(sh);
        }
    }

    public void setAudioStreamType(int streamtype) {
        if (isNeedChange) {
            mOppoMediPlayer.setAudioStreamType(streamtype);
        } else {
            mMediaPlayer.setAudioStreamType(streamtype);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (isNeedChange) {
            mOppoMediPlayer.setScreenOnWhilePlaying(screenOn);
        } else {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    /**
     * Records async mode and PREPARING before the call, so that an asynchronous error from the
     * platform player makes handleMediaPlayerError call prepareAsync again on the fallback.
     */
    public void prepareAsync() {
        mPrepareAsync = true;
        mCurrentState = MEDIA_PLAYER_PREPARING;
        if (isNeedChange) {
            try {
                mOppoMediPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        } else {
            mMediaPlayer.prepareAsync();
        }
    }

    /**
     * On the platform player, an IllegalStateException or IOException triggers a switch. Because
     * the state is PREPARING (4) and async mode is off, the replay sets the source and calls
     * prepare() again on the fallback. Once the fallback is active, its exceptions propagate to
     * the caller.
     */
    public void prepare() throws IOException, IllegalStateException {
        Log.v(TAG, "prepare ");
        mPrepareAsync = false;
        mCurrentState = MEDIA_PLAYER_PREPARING;
        if (isNeedChange) {
            mOppoMediPlayer.prepare();
        } else {
            try {
                mMediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                handleMediaPlayerError();
            } catch (IOException e) {
                e.printStackTrace();
                handleMediaPlayerError();
            }
        }

    }

    public int getVideoWidth() {
        if (isNeedChange) {
            return mOppoMediPlayer.getVideoWidth();
        }
        return mMediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        if (isNeedChange) {
            return mOppoMediPlayer.getVideoHeight();
        }
        return mMediaPlayer.getVideoHeight();
    }

    public boolean isPlaying() {
        if (isNeedChange) {
            return mOppoMediPlayer.isPlaying();
        }
        return mMediaPlayer.isPlaying();
    }

    public void start() {
        // The state is set before the call so that a failed platform start leaves STARTED (16) for
        // handleMediaPlayerError, which then replays source, prepare and start on the fallback.
        mCurrentState = MEDIA_PLAYER_STARTED;
        Log.e(TAG, "start() is running!!");
        if (isNeedChange) {
            try {
                mOppoMediPlayer.start();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }

            Log.e(TAG, "start()222 is running!!");
        } else {
            try {
                mMediaPlayer.start();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                handleMediaPlayerError();
            }
            Log.e(TAG, "start()111 is running!!");
        }
    }

    public void pause() {
        if (isNeedChange) {
            mOppoMediPlayer.pause();
        } else {
            mMediaPlayer.pause();
        }
        // The state is recorded after the call, so it changes only if pause did not throw.
        mCurrentState = MEDIA_PLAYER_PAUSED;
    }

    /**
     * Returns -1 while idle, meaning the state is IDLE (1), which is below INITIALIZED (2); no
     * player is queried in that case.
     */
    public int getDuration() {
        if (mCurrentState < MEDIA_PLAYER_INITIALIZED) {
            Log.e(TAG, "getDuration -1" + mCurrentState);
            return -1;
        }
        if (isNeedChange) {
            return mOppoMediPlayer.getDuration();
        }
        return mMediaPlayer.getDuration();
    }

    /**
     * Reports position 0 while idle instead of querying a player with no source.
     */
    public int getCurrentPosition() {
        if (mCurrentState < MEDIA_PLAYER_INITIALIZED) {
            return 0;
        }
        if (isNeedChange) {
            return mOppoMediPlayer.getCurrentPosition();
        }
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * The seek goes only to the active player. seekTo does not change mCurrentState, so a later
     * replay does not restore the position.
     */
    public void seekTo(int msec) {
        if (isNeedChange) {
            mOppoMediPlayer.seekTo(msec);
        } else {
            mMediaPlayer.seekTo(msec);
        }
    }

    public void setWakeMode(Context context, int mode) {
        if (isNeedChange) {
            mOppoMediPlayer.setWakeMode(context, mode);
        } else {
            mMediaPlayer.setWakeMode(context, mode);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
