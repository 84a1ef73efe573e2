/*
 * Plays one YouTube video. It takes the video id from the Intent, falling back to a fixed id when
 * the extra is blank, then initializes the player view. The view calls back into this activity
 * either to cue the video or to report a failure. When no network is available at start, a message
 * is shown and later initialization failures are ignored, so no second error appears.
 */
package com.dralatia;

import android.os.Bundle;

import com.dralatia.util.Constants;
import com.dralatia.util.NetworkUtil;
import com.dralatia.util.StringUtils;
import com.dralatia.util.UiUtil;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class VideoActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	private YouTubePlayerView youTubeView;
	private String videoId;
	private boolean isOffline;
	private YouTubePlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (HomeActivity.isDarkMode)
			setContentView(R.layout.activity_video_dark);
		else
			setContentView(R.layout.activity_video);

		if (!NetworkUtil.isNetworkAvailable(this)) {
			isOffline = true;
			UiUtil.showMessage(
					"Video not playing. Please check your Internet Connection.",
					this);
		}

		String requestedVideoId = getIntent().getStringExtra(Constants.Youtube.VIDEO_ID);
		if (StringUtils.isBlank(requestedVideoId)) {
			videoId = Constants.Youtube.GOOD_PERSON_VIDEO_ID_ENGLISH_SUBTITLED;
		} else {
			videoId = requestedVideoId;
		}

		youTubeView = findViewById(R.id.youtube_view);
		youTubeView.initialize(Constants.Youtube.KEY, this);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		if (isOffline) {
			return;
		}
		// Recoverable errors get the library's own dialog tagged with RECOVERY_DIALOG_REQUEST;
		// others show the error text in a message.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(
					"There was an error initializing the YouTubePlayer. %s",
					errorReason.toString());
			UiUtil.showMessage(errorMessage, this);
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		this.player = player;
		// A restored player keeps its earlier state, so the video is cued only on a fresh start;
		// cueVideo loads it without starting playback.
		if (!wasRestored) {
			player.cueVideo(videoId);
		}
	}
}
