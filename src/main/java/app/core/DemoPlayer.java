/*
 * Plays a bundled demo audio asset inside an inflated view with a play/pause button, elapsed and
 * total time labels, a date label and a seek bar, through one shared instance. createView must run
 * first: it inflates the layout, binds views, creates the MediaPlayer and starts asynchronous
 * preparation, then wires the listeners. Once the player is prepared, a runnable posted on a
 * Handler refreshes the labels and seek bar every 100 ms until playback completes or the user
 * touches the seek bar. The seek bar works in percent and is turned back into milliseconds when
 * the user lets go; pause and release let the host stop playback.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.call.recorder.pro.R;
import com.drabeto.callrecorder.MyApp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DemoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private ImageView actionButton;
    private ImageView playButton;

    private TextView currentTimeView;
    private TextView durationView;
    private TextView dateView;

    private SeekBar seekBar;

    private MediaPlayer mediaPlayer;

    private Drawable playIcon;
    private Drawable pauseIcon;

    /**
     * Tied to the looper of the thread that first builds the instance; progressUpdater runs there,
     * so that thread must also own the views it updates.
     */
    private Handler handler = new Handler(Looper.myLooper());

    /**
     * Reads duration and position from mediaPlayer, so it may be posted only after createView has
     * created the player; once posted it keeps re-posting itself until removeCallbacks is called.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            durationView.setText(MediaUtils.formatDuration(totalDuration));
            currentTimeView.setText(MediaUtils.formatDuration(currentDuration));

            int percent = MediaUtils.calcPercent(currentDuration, totalDuration);

            seekBar.setProgress(percent);

            // Re-post itself to keep updating the UI
            handler.postDelayed(this, 100);
        }
    };

    private static DemoPlayer instance;
    private static Object lock = new Object();

    /**
     * Lazily creates the single instance, checking again under lock so that racing callers still
     * get one object.
     */
    public static DemoPlayer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DemoPlayer();
                }
            }
        }
        return instance;
    }

    private DemoPlayer() {
    }

    /**
     * Order matters: bindViews must find the child views before initPlayer writes the date label,
     * and initPlayer must create mediaPlayer before bindListeners registers callbacks on it.
     */
    public View createView(Context activityContext) {
        rootView = View.inflate(activityContext, R.layout.cs, null);

        bindViews();

        initPlayer();

        bindListeners();

        return rootView;
    }

    private void bindViews() {
        playButton = rootView.findViewById(R.id.em);
        currentTimeView = rootView.findViewById(R.id.di);
        durationView = rootView.findViewById(R.id.dj);
        seekBar = rootView.findViewById(R.id.dk);

        actionButton = rootView.findViewById(R.id.t2);

        dateView = rootView.findViewById(R.id.lq);

        playIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.mv);
        pauseIcon = ContextCompat.getDrawable(AppContext.getContext(), R.drawable.pb);

        // Both tints use SRC_IN, so each drawable keeps its shape and takes only the new colour.
        seekBar.getProgressDrawable()
                .setColorFilter(Color.parseColor("#50339dff"), PorterDuff.Mode.SRC_IN);

        seekBar.getThumb()
                .setColorFilter(Color.parseColor("#349dff"), PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void initPlayer() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        // Shows the stored demo time, falling back to the current time when none has been saved.
        long timesCurrent = PrefsHelper.getLong("set_demo_times", System.currentTimeMillis());
        String timesCurrentString = formatter.format(new Date(timesCurrent));
        dateView.setText(timesCurrentString);

        mediaPlayer = new MediaPlayer();
        loadDemoAudio();
    }

    private void bindListeners() {
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles playback: pausing swaps in the play icon, while starting resumes
                    // from the current position, restarts the updater and shows the pause icon.
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            playButton.setImageDrawable(playIcon);
                        }
                    } else {

                        MyApp.trackEvent("Recording_Demo_Play", null, null);
                        if (mediaPlayer != null) {
                            mediaPlayer.start();

                            startProgressUpdates();
                            playButton.setImageDrawable(pauseIcon);

                        } else {
                            loadDemoAudio();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 100);
    }

    public void setActionListener(View.OnClickListener listener) {
        if (actionButton != null && listener != null) {
            actionButton.setOnClickListener(listener);
        }
    }

    /**
     * Resets the player and points it at the asset's slice of the package by descriptor, offset
     * and length, then prepares asynchronously so onPrepared fires later. Any of the four caught
     * exceptions is logged, and control falls through to the last log with the player unprepared.
     */
    public void loadDemoAudio() {

        AppLog.logDebug("playRecord");

        try {
            AssetFileDescriptor afd = AppContext.getContext().getAssets().openFd("demo.m4a");

            AppLog.logDebug("play amr file");
            mediaPlayer.reset();

            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer may have the descriptor closed once setDataSource has returned.
            afd.close();

            mediaPlayer.prepareAsync();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        } catch (SecurityException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logInfo(e);
        }
        AppLog.logDebug("do not play");
    }


    /**
     * Stops the updater first, then sets the label, player and seek bar back to zero, so the next
     * click plays from the start.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressUpdater);
        currentTimeView.setText(MediaUtils.formatDuration(0L));

        playButton.setImageDrawable(playIcon);
        mediaPlayer.seekTo(0);
        seekBar.setProgress(0);

    }

    /**
     * The bar's maximum is set to 100 because progress is kept as a percent; starting the updater
     * here shows the duration before the user presses play.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1.5f, 1.5f);
        seekBar.setProgress(0);
        seekBar.setMax(100);

        startProgressUpdates();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Stops the updater so it cannot overwrite the bar, converts the bar's percent back to
     * milliseconds with progressToPosition and seeks there. Any error, such as a player not yet
     * prepared, is ignored, and updates resume either way.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);

        try {
            int totalDuration = mediaPlayer.getDuration();
            int currentPosition = MediaUtils.progressToPosition(seekBar.getProgress(), totalDuration);

            mediaPlayer.seekTo(currentPosition);
        } catch (Exception e) {
        }

        // update timer progress again
        startProgressUpdates();
    }

    /**
     * Leaves the progress updater running, so the labels keep refreshing at the paused position.
     */
    public void pause() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The field still refers to the released player afterwards; createView has to run again to get
     * a usable one.
     */
    public void release() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                handler.removeCallbacks(progressUpdater);
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
