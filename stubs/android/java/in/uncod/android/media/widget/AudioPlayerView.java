// Stand-in for in.uncod.android.media.widget.AudioPlayerView (no registry serves it): a row with a
// play/pause button that plays the location given to setMediaLocation (a file path or URL) with MediaPlayer.
package in.uncod.android.media.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AudioPlayerView extends LinearLayout implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayerView";
    private final Button mPlayButton;
    private MediaPlayer mPlayer;
    private String mLocation;
    private boolean mPrepared;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPlayButton = new Button(context);
        mPlayButton.setText("Play");
        mPlayButton.setOnClickListener(this);
        addView(mPlayButton);
    }

    /** Sets what the button plays; a playing location is stopped. */
    public void setMediaLocation(String location) {
        if (location != null && location.equals(mLocation)) {
            return;
        }
        release();
        mLocation = location;
    }

    @Override
    public void onClick(View v) {
        if (mPlayer == null) {
            if (mLocation == null) {
                return;
            }
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            try {
                mPlayer.setDataSource(mLocation);
                mPlayer.prepareAsync();
                mPlayButton.setText("Pause");
            } catch (Exception e) {
                Log.e(TAG, "cannot play " + mLocation, e);
                release();
            }
        } else if (!mPrepared) {
            // still preparing: a second tap cancels
            release();
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayButton.setText("Play");
        } else {
            mPlayer.start();
            mPlayButton.setText("Pause");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayButton.setText("Play");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "error " + what + "/" + extra + " playing " + mLocation);
        release();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPlayButton.setText("Play");
    }
}
