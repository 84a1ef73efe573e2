/*
 * Streams the current chapter's audio and keeps the chapter screen's playback controls in step
 * with it. playAudio() builds a MediaPlayer from a first URL, falls back to a second URL when that
 * fails, prepares asynchronously and then starts playback and a background thread that advances
 * the seek bar. The mediaPlayer and audioStatus fields are shared between the UI callbacks and
 * that thread; release() clears the player, which is also what ends the thread. setAudioStatus()
 * is the single place that switches between buffering, playing and idle visibility.
 */
package com.dralatia.model;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatia.ChapterActivity;
import com.dralatia.HomeActivity;
import com.dralatia.R;
import com.dralatia.util.Constants;
import com.dralatia.util.NetworkUtil;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;

import java.util.HashMap;

/**
 * Listens to its own seek bar and to the player's buffering and completion events.
 */
public class AudioPlayer implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {

  private ChapterActivity activity;
  private MediaPlayer mediaPlayer;
  private TextView bufferLabelView;
  private SeekBar seekBar;
  private RelativeLayout audioControls;
  private ImageButton playPauseToggleButton;
  private ImageButton stopButton;
  /**
   * The URL last chosen by playAudio(); onPrepared reads it again to fetch the track duration.
   */
  private String audioReference;
  /**
   * Set by pauseAudio() and cleared on resume; it lets playAudio() restart the existing player
   * instead of downloading again.
   */
  private boolean isPaused;
  private AudioStatus audioStatus;

  LinearLayout downloadProgressGroup;

  private enum AudioStatus { BUFFERING, NOT_PLAYING, STARTED }

  /**
   * Finds every control in the chapter screen's layout and starts idle: stop disabled, play icon,
   * progress views hidden.
   */
  public AudioPlayer(ChapterActivity context) {
    activity = context;
    seekBar = activity.findViewById(R.id.seekChapter);
    audioControls = activity.findViewById(R.id.audioControls);
    playPauseToggleButton = activity.findViewById(R.id.playPause);
    stopButton = activity.findViewById(R.id.stop);
    bufferLabelView = activity.findViewById(R.id.bufferLabel);

    downloadProgressGroup = activity.findViewById(R.id.downloadProgressGroup);

    stopButton.setEnabled(false);
    seekBar.setOnSeekBarChangeListener(this);

    setIsNotPlayingIcon();

    setAudioStatus(AudioStatus.NOT_PLAYING);
  }

  /**
   * The tag is always the light play drawable id, even in dark mode, so playOrPause can test the
   * state by tag whatever icon is shown.
   */
  private void setIsNotPlayingIcon() {
    playPauseToggleButton.setImageResource(HomeActivity.isDarkMode ? R.drawable.audio_play_dark : R.drawable.audio_play);
    playPauseToggleButton.setTag(R.drawable.audio_play);
  }

  public void playOrPause(View view) {
    if (String.valueOf(playPauseToggleButton.getTag()).equals(String.valueOf(R.drawable.audio_play))) {
      setPlayingIcon();
      playAudio();
    } else {
      setIsNotPlayingIcon();
      pauseAudio();
    }
  }

  private void setPlayingIcon() {
    playPauseToggleButton.setImageResource(HomeActivity.isDarkMode ? R.drawable.audio_pause_dark : R.drawable.audio_pause);
    playPauseToggleButton.setTag(R.drawable.audio_pause);
  }

  /**
   * Three paths: resume a paused player, report a missing network and reset to idle, or build a
   * new player and prepare it.
   */
  private void playAudio() {
    if (isPaused && mediaPlayer != null) {
      mediaPlayer.start();
      isPaused = false;
      return;
    }

    if (!NetworkUtil.isNetworkAvailable(activity)) {
      setIsNotPlayingIcon();
      setAudioStatus(AudioStatus.NOT_PLAYING);

      String message = "Audio not playing. Please check your Internet Connection.";
      UiUtil.showMessage(message, activity);
      return;
    }

    try {
      createMediaPlayer(audioReference = getDropBoxUri());

      if (mediaPlayer == null) {
        // createMediaPlayer leaves the field null when the first source cannot be set, which
        // selects the fallback URL.
        createMediaPlayer(audioReference = getEnglishTagalogBibleUri());
      }

      setAudioStatus(AudioStatus.BUFFERING);

      try {
        // If neither source worked, mediaPlayer is null and this call throws, which the catch
        // below turns into the error toast.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            try {
              stopButton.setEnabled(true);
              mediaPlayer.setOnBufferingUpdateListener(AudioPlayer.this);
              mediaPlayer.setOnCompletionListener(AudioPlayer.this);

              MediaMetadataRetriever retriever = new MediaMetadataRetriever();
              try {
                // The duration metadata is in milliseconds, the same unit seekTo takes. If it
                // cannot be read, the player's own duration is used.
                retriever.setDataSource(audioReference, new HashMap<String, String>());
                String timeRemaining = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The seek bar's range is in milliseconds, so its progress can be passed straight
                // to seekTo.
                seekBar.setMax(Integer.parseInt(timeRemaining));
              } catch (Exception e) {
                seekBar.setMax(mp.getDuration());
              } finally {
                retriever.release();
              }
              mp.start();
              // Started only once the player has begun, since the thread quits as soon as it sees
              // no player.
              startSeekbarAnimation();
            } catch (Exception e) {
              Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
          }
        });
        mediaPlayer.prepareAsync();

      } catch (Exception e) {
        Toast.makeText(activity, "Error playing audio", Toast.LENGTH_LONG).show();
      }
    } catch (SecurityException e) {
      Toast.makeText(activity, "Error playing audio", Toast.LENGTH_LONG).show();
    } catch (IllegalArgumentException e) {
      Toast.makeText(activity, "Error playing audio", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Any existing player is stopped and released first, so only one player exists at a time. A
   * setDataSource failure is printed and leaves mediaPlayer null, so the caller can try another
   * source.
   */
  private void createMediaPlayer(String audioReference) {
    if (mediaPlayer == null) {

      mediaPlayer = new MediaPlayer();
      try {
        mediaPlayer.setDataSource(audioReference);
      } catch (Exception e) {
        e.printStackTrace();
        mediaPlayer.release();
        mediaPlayer = null;
        return;
      }
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    } else {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.release();

      mediaPlayer = new MediaPlayer();
      try {
        mediaPlayer.setDataSource(audioReference);
      } catch (Exception e) {
        e.printStackTrace();
        mediaPlayer.release();
        mediaPlayer = null;
        return;
      }
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
  }

  private String getDropBoxUri() {
    // The chapter's reference names a string resource prefixed "b_" holding the path segment for
    // this file.
    String audioReference = activity.getChapter().buildAudioReference();
    int resourceId = activity.getResources().getIdentifier(StringUtils.join("b_", audioReference), "string", activity.getPackageName());
    String dropboxHash = activity.getResources().getString(resourceId);
    return StringUtils.join("https://www.dropbox.com/s/", dropboxHash, "/", audioReference, ".mp3?dl=1");
  }

  /**
   * The book name is lowercased with spaces turned into underscores and the chapter zero-padded to
   * three digits; for example "1 John" chapter 5 gives "1_john_005.mp3".
   */
  private String getEnglishTagalogBibleUri() {
    Chapter chapter = activity.getChapter();
    return StringUtils.join(
            "http://englishtagalogbible.com/audio/englishaudio/vernon_mcgee/",
            chapter.getBook().getName().toLowerCase().replaceAll(" ", "_"),
            "_",
            String.format("%03d", chapter.getNumber()),
            ".mp3");
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    // Below 100 the percent is shown, for example 42 becomes "42%", and the seek bar stays hidden;
    // at 100 playback controls appear.
    if (percent < 100) {
      bufferLabelView.setText(StringUtils.join(String.format("%01d", percent), "%"));
      setAudioStatus(AudioStatus.BUFFERING);
    } else {
      setAudioStatus(AudioStatus.STARTED);
    }
  }

  private void startSeekbarAnimation() {
    new Thread(new AudioPlayer.SeekbarThread()).start();
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only drags by the user seek; the seek bar thread's own setProgress calls also arrive here
    // with fromUser false and are ignored.
    if (fromUser) {
      if (mediaPlayer == null) {
        seekBar.setProgress(0);
      } else {
        seekPlayerTo(progress);
      }
    }
  }

  /**
   * Dragging while paused also resumes playback.
   */
  private void seekPlayerTo(int ms) {
    if (!mediaPlayer.isPlaying()) {
      mediaPlayer.start();
    }
    seekTo(ms);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) { }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) { }

  /**
   * Resets both the player and the controls to the idle state; setting the field to null also
   * stops the seek bar thread.
   */
  public void release() {
    // Also release a paused or still preparing player, so it cannot start on its own later
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      mediaPlayer.reset();
      mediaPlayer.release();
    }
    mediaPlayer = null;
    seekBar.setProgress(0);
    stopButton.setEnabled(false);
    setIsNotPlayingIcon();
    setAudioStatus(AudioStatus.NOT_PLAYING);
  }

  private void pauseAudio() {
    mediaPlayer.pause();
    isPaused = true;
  }

  /**
   * Pausing around the seek and switching to the pause icon leave the player playing at the new
   * position with the button in step.
   */
  private void seekTo(int position) {
    mediaPlayer.pause();
    mediaPlayer.seekTo(position);
    mediaPlayer.start();
    setPlayingIcon();
  }

  @SuppressWarnings({"UnusedParameters", "unused"})
  public void stop(View view) {
    release();
  }

  /**
   * Hiding the controls also stops and frees any playback.
   */
  public void toggleAudioControls(View view) {
    if (audioControls.getVisibility() == View.GONE) {
      audioControls.setVisibility(View.VISIBLE);
    } else {
      audioControls.setVisibility(View.GONE);
      seekBar.setProgress(0);
      setIsNotPlayingIcon();
      release();
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    stop(null);
  }

  /**
   * Loops until the shared player field is null, adding 1000 ms to the seek bar after each second
   * of playback.
   */
  private class SeekbarThread implements Runnable {
    @Override
    public void run() {
      while (true) {
        // Read once, because the UI thread may release and clear the field at any time.
        MediaPlayer player = mediaPlayer;
        if (player == null) break;
        if (audioStatus == AudioStatus.NOT_PLAYING) {
          seekBar.setVisibility(View.GONE);
        }
        try {
          if (player.isPlaying()) {
            seekBar.setProgress(seekBar.getProgress() + 1000);
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * White gets the partial alpha from Constants; otherwise the controls are drawn over the page
   * with no background.
   */
  public void setBackground(boolean isWhiteBackground) {
    if (isWhiteBackground) {
      audioControls.setBackgroundColor(Color.WHITE);
      audioControls.getBackground().setAlpha(Constants.BG_ALPHA); // 255 * .8 = 204
    } else {
      audioControls.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Records the status read by the seek bar thread and sets which of the download progress group
   * and the seek bar is visible.
   */
  private void setAudioStatus(AudioStatus audioStatus) {
    this.audioStatus = audioStatus;
    switch (this.audioStatus) {
      case BUFFERING:
        downloadProgressGroup.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
        break;
      case STARTED:
        downloadProgressGroup.setVisibility(View.GONE);
        seekBar.setVisibility(View.VISIBLE);
        break;
      case NOT_PLAYING:
        // Resets the buffer label so the next buffering phase starts from the loading text.
        bufferLabelView.setText(activity.getResources().getString(R.string.loading_progress));
        downloadProgressGroup.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        break;
    }
  }
}
