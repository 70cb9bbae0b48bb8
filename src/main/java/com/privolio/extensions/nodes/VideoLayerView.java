/*
 * Plays one video in a SurfaceView over the cocos2d GL view, from the APK assets or the expansion
 * file, and reports its end to native code. playSplashVideo stores skip and delay, then on the UI
 * thread hides the GL view, adds the view to the layout and calls playVideo, which after any delay
 * sets the file and calls startPlayVideo. Playback begins once both a surface and a file exist.
 * Completion, player errors, failed opens and skips all end in notifyVideoPlaybackEnd. The static
 * mSplash, set by each constructor, is the instance that the lifecycle module, delayed start and
 * removal act on.
 */
package com.privolio.extensions.nodes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.ExtensionsModule;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class VideoLayerView extends SurfaceView implements
		MediaController.MediaPlayerControl {
	private static final String SPLASH_MODULE_NAME = "VideoLayerModule";
	/**
	 * Holds the most recently constructed instance, which getInstance returns.
	 */
	private static VideoLayerView mSplash = null;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;
	private boolean mCanSkip;
	/**
	 * An empty string means no video is pending, so startPlayVideo waits.
	 */
	private String mVideoFile;
	private Context mContext;
	private int mCurrentBufferPercentage;
	/**
	 * Delay in milliseconds, since it is passed straight to Timer.schedule.
	 */
	private int mDelayVal;
	/**
	 * Registered with ExtensionsManager under SPLASH_MODULE_NAME, so activity pause, resume and
	 * key events reach the player.
	 */
	private VideoExtension mSplashEx;

	public VideoLayerView(Context context) {
		super(context);
		mSplash = this;
		mContext = context;
		mCanSkip = false;
		mDelayVal = 0;
		mVideoFile = "";
		mSplashEx = new VideoExtension();
		ExtensionsManager em = ExtensionsManager.sharedInstance();
		if (em != null) {
			em.registerModule(SPLASH_MODULE_NAME, mSplashEx);
		}
		// Focus is needed so that Back key presses reach onKeyDown.
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);

		getHolder().setSizeFromLayout();
		requestLayout();
		invalidate();
	}

	/**
	 * Unregisters the module only when its unregister flag was set earlier, as
	 * removeVideoLayerView does.
	 */
	public void onDestroy() {
		if (mSplashEx != null && mSplashEx.getUnregister()) {
			ExtensionsManager em = ExtensionsManager.sharedInstance();
			if (em != null) {
				em.unregisterModule(SPLASH_MODULE_NAME);
			}
		}
		mSplashEx = null;
	}

	public void setUnregister(boolean bUnregister) {
		if (mSplashEx != null) {
			mSplashEx.setUnregister(bUnregister);
		}

	}

	public void setCanSkip(Boolean canSkip) {
		mCanSkip = canSkip;
	}

	public void setDelay(int delayVal) {
		mDelayVal = delayVal;
	}

	public int getDelay() {
		return mDelayVal;

	}

	/**
	 * Does nothing when no player exists, so the surface, completion and removal paths can each
	 * call it in any order.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	
	
	/**
	 * Fits the video to the screen's limiting side and keeps its aspect ratio. For example, a
	 * 1280x720 video on a 1920x1080 screen gets 1920 by 1920*720/1280 = 1080. The context must be
	 * an Activity.
	 */
	private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
	    if (mp != null) {

	        Point size = new Point();
	        ((Activity) mContext).getWindowManager().getDefaultDisplay().getSize(size);

	        int screenWidth = size.x;
	        int screenHeight = size.y;

	        ViewGroup.LayoutParams videoParams = getLayoutParams();
	        if (videoWidth > videoHeight) {
	            videoParams.width = screenWidth;
	            videoParams.height = screenWidth * videoHeight / videoWidth;
	        } else {
	            videoParams.width = screenHeight * videoWidth / videoHeight;
	            videoParams.height = screenHeight;
	        }
	        setLayoutParams(videoParams);
	    }
	}
	
	public void startPlayVideo() {
		
		// Playback needs a live surface, a file and no existing player. Whichever of surfaceCreated
		// and playVideo (or the end of its delay) comes second starts it.
		if (mSurfaceHolder != null && mVideoFile != "" && mMediaPlayer == null) {

			// Ask the music player to pause so it does not play over the video
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			mContext.sendBroadcast(i);

			release();

			AssetFileDescriptor afd;
			// A new player starts with no buffering reported.
			mCurrentBufferPercentage = 0;
			try {
				// The APK assets are tried first. On failure the same path under "assets/" is read
				// from the expansion file; with no expansion file, or none of the video in it, the
				// end is reported at once.
				afd = mContext.getAssets().openFd(mVideoFile);
			} catch (IOException ex) {
				Log.w(SPLASH_MODULE_NAME, "Unable to open content: "
						+ mVideoFile + " from apk assets", ex);
				ZipResourceFile zip_resource_file = Cocos2dxHelper
						.getXApkFile();
				// When the expansion file lacks the entry and yields null, the else branch below
				// reports the end.
				if (zip_resource_file != null) {
					afd = zip_resource_file
							.getAssetFileDescriptor("assets/" + mVideoFile);
				} else {
					notifyVideoPlaybackEnd();
					return;
				}
			}

			if (afd != null) {
				try {
					mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setOnPreparedListener(mPreparedListener);
					mMediaPlayer.setOnCompletionListener(mCompletionListener);
					mMediaPlayer.setOnErrorListener(mErrorListener);
					mMediaPlayer
							.setOnBufferingUpdateListener(mBufferingUpdateListener);
					mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
					mMediaPlayer.setDisplay(mSurfaceHolder);
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setScreenOnWhilePlaying(true);
					mMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					// prepareAsync returns at once. mPreparedListener starts playback when the
					// player is ready.
					mMediaPlayer.prepareAsync();
				} catch (IOException ex) {
					Log.w(SPLASH_MODULE_NAME, "Unable to open content: "
							+ mVideoFile, ex);
					// The end report runs removeVideoLayerView, which also releases this partly
					// set-up player.
					notifyVideoPlaybackEnd();
				} catch (IllegalArgumentException ex) {
					Log.w(SPLASH_MODULE_NAME, "Unable to open content: "
							+ mVideoFile, ex);
					notifyVideoPlaybackEnd();
				}
				// The player holds its own copy of the descriptor.
				try {
					afd.close();
				} catch (IOException ex) {
				}
			} else {
				notifyVideoPlaybackEnd();
			}
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}		
	}

	@Override
	public void pause() {
		// The state is checked first, so a missing or idle player is left untouched.
		if (isPlaying()) {
			mMediaPlayer.pause();
		}	
	}

	/**
	 * Acts only while playing, so a prepared player that has not yet started is left alone.
	 */
	public void stop() {
		if (isPlaying()) {
			stopPlayback();
		}
		
	}

	@Override
	public int getDuration() {
		// Returns -1 unless the player is playing.
		return isPlaying() ? mMediaPlayer.getDuration() : -1;
	}

	public void playVideo(final String videoFile) {

		if (getDelay() > 0) {

			// The Handler binds to the calling thread's looper, which is the UI thread when called
			// from playSplashVideo. The Timer thread only posts, so startPlayVideo runs on that
			// looper. The instance is looked up when the timer fires, and the file is set only
			// then; it is cleared meanwhile, so a surface created during the delay starts neither
			// this video early nor an earlier one.
			mVideoFile = "";
			final Handler handler = new Handler();
			final Timer t = new Timer();
			t.schedule(new TimerTask() {
				public void run() {
					t.cancel(); // the timer's one task: its thread ends after it
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The instance can differ from this one if another view was
							// constructed during the delay.
							VideoLayerView splash = getInstance();
							splash.mVideoFile = videoFile;
							splash.startPlayVideo();
						}
					});
				}
			}, getDelay());
		} else {
			// With no delay, playback waits only for the surface.
			mVideoFile = videoFile;
			startPlayVideo();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The mask strips the pointer index, so only the first finger down can skip. The event
		// still goes to super in every case.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			if ((isPlaying() && mCanSkip)) {
				stopPlayback();
				notifyVideoPlaybackEnd();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Home are consumed here. Back is consumed only when it skips; otherwise it goes
		// to the superclass.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && (isPlaying() && mCanSkip)) {
			stopPlayback();
			notifyVideoPlaybackEnd();
		} else if (keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_HOME) {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	
	@Override
	public int getAudioSessionId() {
		// Returns -1 when there is no player.
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : -1;
	}

	@Override
	public int getBufferPercentage() {
		// Reports 0 when there is no player, even if an earlier value remains.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (isPlaying()) {
			mMediaPlayer.seekTo(msec);
		}
		
	}
	
	@Override
	public int getCurrentPosition() {
		return isPlaying() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	private OnCompletionListener mCompletionListener = new OnCompletionListener() {
		// Releasing first leaves the release inside removeVideoLayerView with nothing to do.
		public void onCompletion(MediaPlayer mp) {
			release();
			notifyVideoPlaybackEnd();

		}
	};

	private OnErrorListener mErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			Log.d(SPLASH_MODULE_NAME, "Error: " + framework_err + "," + impl_err);
			// Errors end playback like a completion. Returning true marks the error as handled, so
			// the framework does not call the completion listener a second time.
			mCompletionListener.onCompletion(mp);
			return true;
		}
	};

	private OnBufferingUpdateListener mBufferingUpdateListener = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
		}
	};

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			start();
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		// Sizing is handled through the layout params in setFitToFillAspectRatio.
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			startPlayVideo();
		}

		// The file name is kept, so if the surface is created again, surfaceCreated restarts the
		// video from its beginning.
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			release();
		}
	};
	

	MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			setFitToFillAspectRatio(mp, width, height);
		}
	};

	/**
	 * The context must be a Cocos2dxActivity.
	 */
	public Cocos2dxGLSurfaceView getMainGLView() {
		return ((Cocos2dxActivity) mContext).getMainGLView();
	}

	private static native void nativeNotifyVideoPlaybackEnd();

	/**
	 * The view is removed on the calling thread. The native callback is queued to run on the GL
	 * renderer thread.
	 */
	private void notifyVideoPlaybackEnd() {
		removeVideoLayerView();
		getMainGLView().queueEvent(new Runnable() {

			@Override
			public void run() {
				nativeNotifyVideoPlaybackEnd();
			}
		});

	}

	public static VideoLayerView getInstance() {
		return mSplash;
	}

	/**
	 * Forwards activity lifecycle and key events to mSplash, the static instance, rather than to
	 * its own outer view.
	 */
	private class VideoExtension extends ExtensionsModule {
		public void initialize() {
		}

		public void shutdown() {
			if (mSplash != null) {
				mSplash.release();
			}
		}

		public void onStart() {
			if (mSplash != null) {
			}
		}

		public void onStop() {
			if (mSplash != null) {
			}
		}

		public void onPause() {
			if (mSplash != null) {
				mSplash.pause();
			}
		}

		public void onResume() {
			if (mSplash != null) {
				mSplash.start();
			}
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		public void onSaveInstanceState(Bundle savedState) {
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Returns false when there is no instance, leaving the key unhandled.
			return mSplash != null ? mSplash.onKeyDown(keyCode, event) : false;
		}

	}

	/**
	 * Acts on the static instance. Layout exceptions are printed and ignored, so the unregister
	 * flag and the player release still happen, and a later onDestroy removes the module.
	 */
	public void removeVideoLayerView() {

		VideoLayerView splashView = VideoLayerView.getInstance();
		if (splashView != null) {

			try {
				ExtensionsManager.sharedInstance().removeViewFromMainLayout(
						splashView);
				ExtensionsManager.sharedInstance().setGlViewVisible(true);
				ExtensionsManager.sharedInstance().getMainGLView()
						.setFocusable(true);
				ExtensionsManager.sharedInstance().getMainGLView()
						.requestFocusFromTouch();
			} catch (Exception e) {
				e.printStackTrace();
			}

			splashView.setUnregister(true);
			splashView.release();
		}
	}

	/**
	 * Skip and delay are stored on this object, while the posted work plays the video on
	 * getInstance(). Does nothing when ExtensionsManager has no shared instance.
	 */
	public void playSplashVideo(final String videoFile, boolean canSkip,
			int iDelay) {

		setCanSkip(canSkip);
		setDelay(iDelay);

		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VideoLayerView splashView = VideoLayerView.getInstance();
					if (splashView != null) {
						// The GL view is hidden before the video view is added, so the video is
						// not drawn under it.
						ExtensionsManager.sharedInstance()
								.setGlViewVisible(false);
						ExtensionsManager.sharedInstance()
								.addViewToMainLayout(splashView);
						Log.d(SPLASH_MODULE_NAME, videoFile);
						splashView.playVideo(videoFile);
					}
				}
			});
		}

	}

}
