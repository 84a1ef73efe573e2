/*
 * Records microphone audio for one memory verse to a 3GP file in the recordings folder, using a
 * single static MediaRecorder shared by every instance. start builds and starts the recorder, then
 * stop or cancel releases it. stop keeps the file and cancel deletes it.
 */
package com.dralatia.util;

import android.media.MediaRecorder;
import android.os.Environment;

import com.dralatia.RecitationActivity;

import java.io.File;

public class RecordHelper {
	
	private static MediaRecorder recorder;
	
	private String outputPath;

	private final RecitationActivity activity;
	private int memoryVerseId;

	public RecordHelper(RecitationActivity activity, int memoryVerseId) {
		this.activity = activity;
		this.memoryVerseId = memoryVerseId;
	}

	public boolean start() {
		try {
			// check if there's SD card mounted
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				UiUtil.showMessage("Recording cannot continue. No SD card detected.", activity);
				return false;
			}

			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The file name is an underscore plus the verse id, so id 42 gives <recordings
			// folder>/_42.3gp and each verse has one fixed path.
			outputPath = StringUtils.join(RecitationActivity.getRecordingsFolder().getAbsolutePath(),
					File.separator, "_", memoryVerseId, ".3gp");
		    recorder.setOutputFile(outputPath);

			try {
				recorder.prepare();
			} catch (Exception e) {
				UiUtil.showMessage(e.getMessage(), activity);
			}

			recorder.start();

			return true;
		} catch (Exception e) {
			UiUtil.showMessage(e.getMessage() + ":" + e, activity);
			// A recorder that failed to start still holds the microphone until it is released.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			return false;
		}
	}

	public void stop() {
		if (recorder != null) {
			// Clearing recorder after release makes a second stop or cancel a no-op.
			recorder.stop();
			recorder.release();
			recorder = null;
			UiUtil.showMessage("Saving Memory Verse recording...", activity);

			activity.cleanMediaPlayer();
		}
	}

	public void cancel() {
		if (recorder != null) {
			try {
				recorder.release();
				recorder = null;

				// outputPath was set by the start call that created this recorder, so it names the
				// partial recording.
				File recordedAudioFile = new File(outputPath);
				if (recordedAudioFile.exists()) {
					recordedAudioFile.delete();
				}
			} catch (Exception e) {
				UiUtil.showMessage(e.getMessage() + ":" + e, activity);
			}
		}
	}
}
