/*
 * Plays a raw resource on the music stream as a MediaPlayer that is prepared synchronously when
 * built and again after each stop, so it can start again without a separate prepare. The started
 * field records whether start ran after the last pause or stop.
 */
package com.telletia.infra.utils.mediaplayer;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.telletia.infra.application.AppGenManager;

import java.io.IOException;

/**
 * A MediaPlayer prepared on a raw sound resource (the file must be stored uncompressed).
 */
public class MusicMediaPlayer extends MediaPlayer {

	public boolean started;
	/**
	 * Kept so that sendErrorToListener can reach the listener given to setOnErrorListener.
	 */
	private OnErrorListener errorListener;

	public MusicMediaPlayer(int rawResId) throws IOException {
		super();
		AssetFileDescriptor afd = AppGenManager.getInstance().getResources().openRawResourceFd(rawResId);
		if (afd == null)
			throw new IOException("Raw resource " + rawResId + " can't be opened as a file descriptor");
		try {
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			// The descriptor may be closed as soon as setDataSource returns.
			afd.close();
		}
		// Must come before prepare for the stream type to take effect.
		setAudioStreamType(AudioManager.STREAM_MUSIC);
		prepare();
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
		super.setOnErrorListener(listener);
	}

	public void sendErrorToListener() {
		if (errorListener != null)
			errorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		started = true;
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		started = false;
	}

	/**
	 * Prepared again at once, so StreamPlayer can play a stopped player from the start.
	 */
	@Override
	public void stop() throws IllegalStateException {
		super.stop();
		started = false;
		try {
			// A failed re-prepare is reported to the error listener as MEDIA_ERROR_UNKNOWN instead
			// of being thrown from stop.
			prepare();
		} catch (IOException e) {
			sendErrorToListener();
		}
	}
}
