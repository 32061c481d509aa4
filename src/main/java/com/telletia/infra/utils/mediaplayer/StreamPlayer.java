/*
 * Singleton that keeps one MusicMediaPlayer per resource id in a map guarded by synMediaMap, plus
 * a list of ids of looping players guarded by synLooperWatchers. load builds a player and attaches
 * an error listener carrying a retry counter; on completion, every watched looping player is
 * restarted. play, stop, seekTo and setLooping then act on the mapped player and do nothing for an
 * unknown id. Nothing loads until setMusicEnabled(true), and setMusicEnabled(false) releases every
 * player.
 */
package com.telletia.infra.utils.mediaplayer;

import android.media.MediaPlayer;

import com.telletia.infra.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StreamPlayer {
	/**
	 * Defaults to false, so load returns at once until music is enabled.
	 */
	private static boolean isMusicEnabled;
	public static final StreamPlayer instance = new StreamPlayer();
	/**
	 * Traced: the first load has counter 0, errors reload with 1 and then 2, and an error at 2
	 * disposes the player, so there are at most two reloads.
	 */
	private static final int MAX_ERROR_RETRYS = 2;

	private Object synMediaMap = new Object();
	private Object synLooperWatchers = new Object();
	private HashMap<Integer, MusicMediaPlayer> mediaMap = new HashMap<Integer, MusicMediaPlayer>();
	private ArrayList<Integer> loopWatchers = new ArrayList<Integer>();

	private StreamPlayer() {
		// private constructor
	}

	public void load(int resourceId) {
		load(resourceId, 0);
	}

	private void load(int resourceId, int counter) {
		if (isMusicEnabled == false)
			return;
		MusicMediaPlayer temp = null;
		// The release and the null slot happen before the new player is built; the nested lock is
		// the same reentrant monitor.
		synchronized (synMediaMap) {
			temp = mediaMap.get(resourceId);
			if (temp != null) {
				try {
					temp.setOnErrorListener(null);
					temp.release();
					synchronized (synMediaMap) {
						mediaMap.put(resourceId, null);
					}
				} catch (Exception e) {
					MyLog.printException(this, e);
				}
			}
		}
		// Any construction failure is logged and returns, leaving the slot null so play and stop
		// skip this id.
		try {
			temp = new MusicMediaPlayer(resourceId);
		} catch (IllegalArgumentException e) {
			MyLog.printException(this, e);
			return;
		} catch (SecurityException e) {
			MyLog.printException(this, e);
			return;
		} catch (IllegalStateException e) {
			MyLog.printException(this, e);
			return;
		} catch (IOException e) {
			MyLog.printException(this, e);
			return;
		} catch (Exception e) {
			MyLog.printException(this, e);
			return;
		}
		synchronized (synMediaMap) {
			mediaMap.put(resourceId, temp);
		}
		temp.setOnErrorListener(new ErrorListener(resourceId, counter));
		if (temp.started)
			play(resourceId, temp);
		temp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				validateMedia();
			}
		});
	}

	// restarts every watched looping player
	private void validateMedia() {
		for (int i = 0; i < loopWatchers.size(); i++) {
			int resId = -1;
			synchronized (synLooperWatchers) {
				// The size is rechecked under the lock because the list can shrink between the
				// loop test and this read.
				if (i >= loopWatchers.size())
					return;
				resId = loopWatchers.get(i);
			}
			MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resId);
			if (mediaPlayer != null) {
				try {
					mediaPlayer.start();
				} catch (Exception e) {
					MyLog.printException(this, e);
					// A failed restart begins a fresh retry cycle at counter 0.
					onError(resId, 0);
				}
			}
		}

	}

	/**
	 * Each player gets its own listener, holding the counter it was loaded with.
	 */
	private class ErrorListener implements MediaPlayer.OnErrorListener {
		private int resId;

		public int counter;

		public ErrorListener(int resourceId, int counter) {
			this.resId = resourceId;
			this.counter = counter;
		}

		@Override
		public boolean onError(MediaPlayer player, int arg1, int arg2) {
			StreamPlayer.this.onError(resId, counter);
			// Returning true marks the error handled, so the player does not also call its
			// completion listener.
			return true;
		}
	}

	void onError(int resId, int counter) {
		if (counter < MAX_ERROR_RETRYS)
			load(resId, counter + 1);
		else
			stop(resId, StopAction.DISPOSE);
	}

	public void play(int resourceId) {
		MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resourceId);
		if (mediaPlayer != null)
			play(resourceId, mediaPlayer);

	}

	/**
	 * The second lookup is still null when music is disabled or construction failed, and start
	 * here does not seek to 0.
	 */
	public void validatateIsplaying(int resourceId) {
		MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resourceId);
		if (mediaPlayer == null) {
			load(resourceId);
			mediaPlayer = getMusicMediaPlayer(resourceId);
		}
		cheakToaddToLoopingWatch(resourceId, mediaPlayer);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				mediaPlayer.sendErrorToListener();
			}
		}

	}

	private MusicMediaPlayer getMusicMediaPlayer(int resourceId) {
		MusicMediaPlayer mediaPlayer = null;
		synchronized (synMediaMap) {
			mediaPlayer = mediaMap.get(resourceId);
		}
		return mediaPlayer;
	}

	public void play(int resourceId, float leftVolume, float rightVolume) {
		MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resourceId);
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(leftVolume, rightVolume);
			play(resourceId, mediaPlayer);
		}
	}

	public void setLooping(int resourceId, boolean isLooper) {
		MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resourceId);
		if (mediaPlayer != null) {
			// Turning looping off drops the id from the watch list, while turning it on adds the
			// id only if the player is currently playing.
			if (mediaPlayer.isLooping() && isLooper == false)
				removeFromLoopingWatchers(resourceId);
			try {
				mediaPlayer.setLooping(isLooper);
			} catch (Exception e) {

				mediaPlayer.sendErrorToListener();
			}
			if (mediaPlayer.isPlaying()) {
				cheakToaddToLoopingWatch(resourceId, mediaPlayer);
			}
		}
	}

	private void removeFromLoopingWatchers(int resourceId) {
		for (int i = 0; i < loopWatchers.size(); i++) {
			synchronized (synLooperWatchers) {
				if (i < loopWatchers.size()) {
					// remove(int) here removes by index, and the add check keeps at most one entry
					// per id.
					if (loopWatchers.get(i) == resourceId)
						loopWatchers.remove(i);
				} else {
					break;
				}
			}
		}
	}

	public boolean isPlaying(int resourceId) {
		MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resourceId);
		return mediaPlayer == null ? false : mediaPlayer.isPlaying();
	}

	/**
	 * Seeks to 0 before start, so play always restarts from the beginning.
	 */
	private void play(int resourceId, MusicMediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {

			cheakToaddToLoopingWatch(resourceId, mediaPlayer);
			if (mediaPlayer != null) {
				try {
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				} catch (Exception e) {
					mediaPlayer.sendErrorToListener();
				}

			}
		}
	}

	private void cheakToaddToLoopingWatch(int resourceId,
			MusicMediaPlayer mediaPlayer) {
		// Only looping players are watched, and an id already in the list is not added twice.
		if (mediaPlayer != null && mediaPlayer.isLooping()) {
			synchronized (synLooperWatchers) {
				for (int i = 0; i < loopWatchers.size(); i++) {
					if (loopWatchers.get(i) == resourceId)
						return;
				}
				loopWatchers.add(resourceId);
			}
		}
	}

	public void seekTo(int resourceId, int milliSeconds)
			throws IllegalStateException {
		MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resourceId);
		if (mediaPlayer != null)
			mediaPlayer.seekTo(milliSeconds);
	}

	public void stop(int resourceId, StopAction stopAction) {
		MusicMediaPlayer mediaPlayer = getMusicMediaPlayer(resourceId);
		if (mediaPlayer != null) {
			if (mediaPlayer.isLooping())
				removeFromLoopingWatchers(resourceId);
			switch (stopAction) {
			case STOP:
				mediaPlayer.stop();
				break;

			case PAUSE:
				mediaPlayer.pause();
				break;
			// After disposal the id is unmapped, so play and stop ignore it until load runs again.
			case DISPOSE:
				mediaPlayer.release();
				synchronized (synMediaMap) {
					mediaMap.remove(resourceId);
				}
				break;
			default:
				break;
			}
		}
	}

	public void dispose() {
		synchronized (synMediaMap) {
			Iterator<MusicMediaPlayer> it = mediaMap.values().iterator();
			MusicMediaPlayer mediaPlayer = null;
			while (it.hasNext()) {
				mediaPlayer = it.next();
				// Slots left null by load are skipped.
				if (mediaPlayer != null)
					mediaPlayer.release();
			}
			mediaMap.clear();
		}
		synchronized (synLooperWatchers) {
			loopWatchers.clear();
		}
	}

	public static boolean isMusicEnabled() {
		return isMusicEnabled;
	}

	public static void setMusicEnabled(boolean isMusicEnabled) {
		StreamPlayer.isMusicEnabled = isMusicEnabled;
		// Disabling releases all players and clears the watch list through the singleton.
		if (!StreamPlayer.isMusicEnabled)
			StreamPlayer.instance.dispose();
	}

	public enum StopAction {
		STOP, PAUSE, DISPOSE
	}

}
