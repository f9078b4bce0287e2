/*
 * Plays a path or URL through one shared MediaPlayer, optionally showing the buffering percent on
 * a Button and animating that button while sound plays. The static startPlay variants set up the
 * lazily created singleton (file, completion listener, button) and then run it on a fresh Thread,
 * whose synchronized run prepares and starts playback off the caller's thread. A Timer drives the
 * animation, posting frame codes every 500 ms to an AudioAnimationHandler tied to the button, and
 * it ends itself once playback has started and stopped. The playing flag is shared by run, the
 * animation code and stopPlay, and isPlaying reports it alongside the MediaPlayer state.
 */
package com.bralanor.amr;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.bralanor.mobile.util.AudioAnimationHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AmrPlayer implements Runnable {
    
    /**
     * Created on the first getInstance call; every static startPlay and playAgain call works on
     * this one object.
     */
    private static AmrPlayer instance = null;

    private String originalButtonText;

    private BaseAdapter adapter;

    private MediaPlayer.OnCompletionListener completionListener;

    public AmrPlayer() {
        try {
            mediaPlayer = new MediaPlayer();// 把mediaPlayer对象实例化
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // 网络缓冲变化事件
                if (button != null) {
                    // The buffering percent replaces the label until it reaches 100, when the
                    // saved text is put back.
                    button.setText(String.valueOf(percent) + "%");
                    if (percent == 100) {
                        button.setText(originalButtonText);
                    }
                }
            }
        });
    }

    public AmrPlayer(final MediaPlayer.OnCompletionListener lister) {
        try {
            mediaPlayer = new MediaPlayer();// 把mediaPlayer对象实例化
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An instance built here is separate from the shared one that the static methods create
        // with the no-arg constructor.
        mediaPlayer.setOnCompletionListener(lister);
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // 网络缓冲变化事件
                if (button != null) {
                    button.setText(String.valueOf(percent) + "%");
                    if (percent == 100) {
                        button.setText(originalButtonText);
                    }
                }
            }
        });

    }

    public String getFileName() {
        return fileName;
    }

    private String fileName = null;
    private MediaPlayer mediaPlayer = null;

    /**
     * Lazily creates the shared player with the no-arg constructor, so it has no completion
     * listener until setCompletionLister is called.
     */
    public static AmrPlayer getInstance() {
        if (instance == null) {
            instance = new AmrPlayer();
        }
        return instance;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public static void startPlay(String fileName) {
        AmrPlayer instance = getInstance();
        // Playback starts on a new thread. run is synchronized, so a second start waits until the
        // previous run has prepared and started.
        instance.fileName = fileName;
        (new Thread(instance)).start();
    }

    public static void startPlay(String fileName, final MediaPlayer.OnCompletionListener lister) {
        AmrPlayer instance = getInstance();
        instance.setCompletionLister(lister);
        instance.fileName = fileName;
        (new Thread(instance)).start();
    }

    public static void startPlay(String fileName, final MediaPlayer.OnCompletionListener lister, Button button) {
        AmrPlayer instance = getInstance();
        // A previous button means earlier playback may be active. stopPlay restores that button's
        // text from the old originalButtonText, which is why it runs before the text is captured
        // again below.
        if (instance.button != null) {
            instance.stopPlay();
        }
        instance.originalButtonText = button.getText().toString();
        instance.setCompletionLister(lister);
        instance.button = button;
        instance.fileName = fileName;
        (new Thread(instance)).start();

        //set play audio animation
        instance.startAudioAnimation(false);

    }

    public static void startPlayNoPlayAudioAnimation(String fileName, final MediaPlayer.OnCompletionListener lister, Button button) {
        AmrPlayer instance = getInstance();
        if (instance.button != null) {
            instance.stopPlay();
        }
        instance.originalButtonText = button.getText().toString();
        instance.setCompletionLister(lister);
        instance.button = button;
        instance.fileName = fileName;
        (new Thread(instance)).start();

    }


    public static void startPlay(String fileName, MediaPlayer.OnCompletionListener lister, Button button,boolean playAudioAnimation) {
        AmrPlayer instance = getInstance();
        if (instance.button != null) {
            instance.stopPlay();
            instance.setPlaying(false);
        }
        instance.setCompletionLister(lister);
        instance.button = button;
        instance.fileName = fileName;
        instance.originalButtonText = button.getText().toString();
        (new Thread(instance)).start();

        //set play audio animation
        instance.startAudioAnimation(playAudioAnimation);

        // Refreshes the adapter's views after the state change, since startAudioAnimation has just
        // set playing to true.
        if (instance.adapter != null) {
            instance.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Replays the last fileName with animation. It needs an earlier startPlay that set a button,
     * because startAudioAnimation reads button.getContext().
     */
    public static void playAgain() {
        AmrPlayer instance = getInstance();
        (new Thread(instance)).start();
        instance.startAudioAnimation(true);
    }

    public static void playAgainNoPlayAudioAnimation() {
        AmrPlayer instance = getInstance();
        (new Thread(instance)).start();
    }

    /**
     * Resets the shared state so the next start begins with no file, button or adapter; the
     * MediaPlayer itself is kept for reuse.
     */
    public void initalPlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        fileName = null;
        button = null;
        adapter = null;
        playing = false;
    }

    public void stopPlay() {
        if (button != null) {
            button.setText(originalButtonText);
        }
        playing = false;
        // The stop code 3 is sent only if the player was still playing; otherwise nothing is
        // posted here.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            //stop audio animation
            if (animationHandler != null) {
                Message msg = new Message();
                msg.what = 3;
                animationHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns true while sound plays, and also while playing is set but the player has not started
     * yet, e.g. between startAudioAnimation and the end of prepare on the worker thread.
     */
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return true;
            }
            return playing;
        }
        return false;
    }

    @Override
    public synchronized void run() {
        // reset returns the player to idle so setDataSource is allowed again after an earlier
        // file. prepare blocks this worker thread until the source is ready.
        mediaPlayer.reset();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            playing = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            stopAudioAnimation();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopAudioAnimation();
        } catch (IOException e) {
            e.printStackTrace();
            stopAudioAnimation();
        }
    }

    Button button;
    Timer timer = null;
    TimerTask timerTask = null;
    /**
     * Current animation frame. Starting at 1, the task sends 2, 0, 1, 2 and so on, via (frameIndex
     * + 1) % 3.
     */
    int frameIndex = 1;
    AudioAnimationHandler animationHandler = null;

    private void startAudioAnimation(boolean playAudioAnimation) {
        // Cancels any running timer first and sends code 3 to the previous handler before a new
        // one replaces it. button must be non-null here.
        stopAudioAnimation();
        timer = new Timer();
        if (animationHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            animationHandler.sendMessage(msg);
        }
        playing = true;
        animationHandler = new AudioAnimationHandler(button.getContext(), button,playAudioAnimation);
        timerTask = new TimerTask() {
            // Set once playback is seen, so the animation is not torn down in the ticks before
            // prepare completes.
            public boolean wasPlaying = false;

            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    wasPlaying = true;
                    frameIndex = (frameIndex + 1) % 3;
                    Message msg = new Message();
                    msg.what = frameIndex;
                    animationHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    animationHandler.sendMessage(msg);
                    // only when was playing shutdown animation control thread
                    if (wasPlaying) {
                        // After playback ends, the task cancels its own timer and sends code 3 to
                        // the handler.
                        stopAudioAnimation();
                        Message msgTwo = new Message();
                        msgTwo.what = 3;
                        animationHandler.sendMessage(msgTwo);
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 500);
    }
    
    /**
     * The null checks let this run when no animation was started, e.g. from the catch blocks in
     * run.
     */
    private void stopAudioAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        playing = false;
    }

    private boolean playing = false;

    public MediaPlayer.OnCompletionListener getCompletionLister() {
        return completionListener;
    }

    /**
     * Applies the listener to the existing MediaPlayer at once, so it fires at the end of the next
     * playback.
     */
    public void setCompletionLister(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(completionListener);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
