/*
 * Plays a playlist of media units and events on a SurfaceView, with overlay views above it, and
 * reports progress through tracking URLs, listener callbacks and local broadcasts. Callers get the
 * singleton, call init with an activity to build the views, then hand items to playMediaUnits,
 * which drives processQueue. processQueue starts a MediaPlayer (or a unit manager) and queues the
 * unit's overlays and events. onPrepared leads through loadStatePlayable to playback and a
 * one-second timer that moves events from pending, to preloaded, to triggered. unitFinished resets
 * the per-unit state and calls processQueue again, except on user exit. The UI thread, the timer
 * thread and AsyncWorker share the event lists, so view work is posted through handler.
 */
package com.minevel.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevel.hub.KRHub;
import com.minevel.licensing.LicenseInvalidException;
import com.minevel.licensing.LicenseValidator;
import com.minevel.licensing.RootedPhoneException;
import com.minevel.media.events.APSMediaEvent;
import com.minevel.media.events.APSMediaEventStateListener;
import com.minevel.media.events.APSMediaEventTimeoutListener;
import com.minevel.media.events.APSMediaOverlay;
import com.minevel.media.events.APSMediaUnit;
import com.minevel.overlaycontrollers.APSMediaPlayerButtonOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerControlsOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerHTMLOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerImageOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerMidrollOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerSkipOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerTextOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerVimeoOverlayController;
import com.minevel.overlaycontrollers.APSMediaPlayerYoutubeOverlayController;
import com.minevel.overlaycontrollers.DismissActionContainer;
import com.minevel.utilities.APSMediaPlayerActionDelegate;
import com.minevel.utilities.APSMediaPlayerTrackingEventListener;
import com.minevel.utilities.APSUsageTracker;
import com.minevel.utilities.AsyncWorker;
import com.minevel.utilities.Constants;
import com.minevel.utilities.LivestreamInternalTimer;
import com.minevel.utilities.UnitManager;
import com.minevel.utilities.VPUtilities;
import com.minevel.utilities.VolumeChangeObserver;
import com.minevel.utilities.VolumeChangedInterface;
import com.minevel.utilities.WebBrowser;
import com.minevel.vast.APSVASTXMLNode;
import com.minevel.vastplayer.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements every listener interface so that one object receives the MediaPlayer callbacks, the
 * event preload and timeout callbacks, and the volume changes.
 */
public class APSMediaPlayer extends KRHub implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, APSMediaEventStateListener,
		APSMediaEventTimeoutListener, VolumeChangedInterface {
	/**
	 * Actions sent through LocalBroadcastManager: update on each timer tick, finished when the
	 * queue runs dry, error on a playback error, controls hidden at each unit end, and tapped on a
	 * single tap. The status-changed string is only used as the description passed to emitEvent.
	 */
	public static final String APSMoviePlayerUpdateNotification = "com.minevel.mp.notifications.update";
	public static final String APSMoviePlayerStatusChangedNotification = "com.minevel.mp.notifications.statuschanged";
	public static final String APSMoviePlayerFinishedNotification = "com.minevel.mp.notifications.finished";
	public static final String APSMoviePlayerErrorNotification = "com.minevel.mp.notifications.error";
	public static final String APSMoviePlayerControlsDisplayedNotification = "com.minevel.mp.notifications.controlsdisplayed";
	public static final String APSMoviePlayerControlsHiddenNotification = "com.minevel.mp.notifications.controlshidden";
	public static final String APSMoviePlayerWasTappedNotification = "com.minevel.mp.notifications.playertapped";
	public static final String APSMoviePlayerTrackedEvent = "com.minevel.mp.notifications.trackedevent";

	/**
	 * The seeking states are only set for a moment: when playbackStateChanged tracks them, it
	 * records the state as Playing again.
	 */
	public enum MPMoviePlaybackState {
		MPMoviePlaybackPaused, MPMoviePlaybackPlaying, MPMoviePlaybackStopped, MPMoviePlaybackSeekingBackward, MPMoviePlaybackSeekingForward
	}

	/**
	 * The reason sets the unit's closing pings: PlaybackEnded tracks complete, UserExited tracks
	 * close and also stops the queue from moving on, and PlaybackError broadcasts an error and
	 * tries the unit's first buffet alternative. None adds no extra ping.
	 */
	public enum MPMovieFinishReason {
		MPMovieFinishReasonNone, MPMovieFinishReasonPlaybackEnded, MPMovieFinishReasonUserExited, MPMovieFinishReasonPlaybackError
	}

	/**
	 * Group keys for classes registered in the hub: overlay controllers are registered in
	 * getInstance, and the DRM group is asked for the UnitManager named by a unit's manager field.
	 */
	public static final String kAPSMediaPlayerFrameworkExtensionsGroup = "com.minevel.mp.frameworkextensions";
	public static final String kAPSMediaPlayerOverlayControllersGroup = "com.minevel.mp.controllers.overlay";
	public static final String kAPSMediaPlayerDRMPluginsGroup = "com.minevel.mp.drm";
	/**
	 * Lazily created singleton; finish sets it back to null, so the next getInstance builds a
	 * fresh player.
	 */
	static private APSMediaPlayer instance = null;
	private Activity activity;
	/**
	 * Static, and created in getInstance with the no-argument Handler constructor, so it posts to
	 * the looper of the thread that first asks for the instance.
	 */
	private static Handler handler;
	private RelativeLayout _mainView;
	private MediaPlayer _player;
	private int _videoWidth;
	private int _videoHeight;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private RelativeLayout _overlayContainer;
	private Dialog videoDialog;
	private ViewGroup mainViewParent;
	/**
	 * Index of _mainView in its original parent, kept so that exitFullscreen puts it back in the
	 * same place among its siblings.
	 */
	private int videoViewPosition;
	private ScaleGestureDetector pinchFullscreen;
	private GestureDetectorCompat gestureDetector;
	// orientation restored when leaving fullscreen mode
	private int orientationDefaultState;
	// player size
	private int _playerWidth;
	private int _playerHeight;
	// to inform class that the video is in full screen or not
	private boolean _isFullscreen;
	private APSMediaUnit _currentUnit;
	ImageView hudlessLoadImageView;
	/**
	 * Set once per unit by loadStatePlayable and cleared by doCleanUp; onVideoSizeChanged starts
	 * playback only when this and the size flag are both true.
	 */
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * True once onVideoSizeChanged reports a non-zero size; without it loadStatePlayable treats a
	 * non-streaming URL as unplayable.
	 */
	private boolean mIsVideoSizeKnown = false;
	TimerTask timerTask;
	private Timer timer;
	/**
	 * Buffered milliseconds, worked out in onBufferingUpdate from the percentage the player
	 * reports.
	 */
	private int _playableDuration = 0;
	private MPMoviePlaybackState _playbackState = MPMoviePlaybackState.MPMoviePlaybackStopped;
	/**
	 * Set the first time the timer sees a duration above zero and cleared in unitFinished; it
	 * gates dynamic event placement, progress tracking and playlist preloading.
	 */
	private boolean _durationAvailable = false;
	private boolean _playerPrepared = false;
	/**
	 * Set by back() and consumed by the next getNextUnit call, which then steps backwards instead
	 * of forwards.
	 */
	private boolean _goBack = false;
	private String youtubeApiKey = null;
	private ArrayList<APSMediaPlayerTrackingEventListener> eventListeners = new ArrayList<APSMediaPlayerTrackingEventListener>();
	/**
	 * Read only in init, when the SurfaceView is built, and applied only on API 17 and later;
	 * setSecureSurfaceView has no effect on a surface that already exists.
	 */
	private boolean secureSurfaceView = true;
	VolumeChangeObserver volumeChangeObserver;

	boolean muted = false;
	/**
	 * Remembers that a mute was reported, so volumeChanged sends unmute only after a mute.
	 */
	boolean _muted = false;

	/**
	 * While true, surfaceCreated starts the current unit; after that, a recreated surface only
	 * gets the existing player attached and resumed.
	 */
	private boolean firstPlay = true;

	public APSMediaPlayerActionDelegate actionDelegate;

	/**
	 * Overlays whose controllers are on screen; many methods forward calls to them through
	 * reflection. Copy-on-write because the UI and timer threads iterate it while others add or
	 * remove.
	 */
	public CopyOnWriteArrayList<APSMediaOverlay> _overlaysDisplayed = new CopyOnWriteArrayList<APSMediaOverlay>();

	// complex event processing
	CopyOnWriteArrayList<APSMediaEvent> _eventsToTrigger = new CopyOnWriteArrayList<APSMediaEvent>();
	/**
	 * Overlays staged by addOverlays; the timer moves them into _eventsToTrigger at its next tick.
	 */
	CopyOnWriteArrayList<APSMediaEvent> _eventsToInsert = new CopyOnWriteArrayList<APSMediaEvent>();
	/**
	 * Events whose preload has started and that now wait for their start point, or for their
	 * timeout while still preloading.
	 */
	CopyOnWriteArrayList<APSMediaEvent> _preloadedEvents = new CopyOnWriteArrayList<APSMediaEvent>();
	/**
	 * Events that have been triggered and have an end point; processTriggeredEvents updates them
	 * until they end and then unloads them.
	 */
	CopyOnWriteArrayList<APSMediaEvent> _triggeredEvents = new CopyOnWriteArrayList<APSMediaEvent>();
	/**
	 * Progress tracking keyed by the second it fires, or by "NN%" until the duration is known.
	 * Concurrent, as the UI thread fills and clears it while the timer thread copies it.
	 */
	ConcurrentHashMap<String, ArrayList<String>> _dynamicTracking = new ConcurrentHashMap<String, ArrayList<String>>();

	/**
	 * Playlist of APSMediaUnit and APSMediaEvent items. getNextUnit removes an item when it is
	 * taken, unless it is a replayable unit, in which case only the index moves past it.
	 */
	private ArrayList<APSMediaEvent> _mediaUnits = new ArrayList<APSMediaEvent>();

	/**
	 * Index of the next item to take; it only moves forward past replayable units, because other
	 * items are removed from the list when taken.
	 */
	private int _nextPlaylistIndex = 0;

	/**
	 * Set by pause and cleared by play and unitFinished; surfaceCreated and onVideoSizeChanged
	 * check it before starting playback.
	 */
	private boolean _paused = false;

	/**
	 * Set by skip so that unitFinished leaves out the complete, close and error pings for that
	 * unit; it is cleared at the end of unitFinished.
	 */
	private boolean _skipped = false;

	/**
	 * When true, play throws RootedPhoneException on a device that VPUtilities reports as rooted.
	 */
	public boolean restrictRootedAccess = false;

	public HandlerThread handlerThread = new HandlerThread("veesoAsyncHandler");

	/**
	 * True from the moment processQueue makes a unit current until the queue runs dry;
	 * playMediaUnits starts the queue only while this is false.
	 */
	private boolean isProcessing = false;

	/**
	 * One OkHttp client is shared by all tracking requests, so they share its connection pool and
	 * dispatcher.
	 */
	private static final OkHttpClient trackingClient = new OkHttpClient();

	public boolean isProcessing() {
		return isProcessing;
	}

	/**
	 * On first use, registers nine overlay controller classes under the type keys that overlays
	 * carry, and creates the shared handler.
	 */
	public static APSMediaPlayer getInstance() {
		if (instance == null) {
			instance = new APSMediaPlayer();
			instance.registerClassInGroup(
					APSMediaPlayerButtonOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup, "button");
			instance.registerClassInGroup(
					APSMediaPlayerTextOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup,
					"com.minevel.mp.overlays.text");
			instance.registerClassInGroup(
					APSMediaPlayerImageOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup,
					"com.minevel.mp.overlays.image");
			instance.registerClassInGroup(
					APSMediaPlayerSkipOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup,
					"com.minevel.mp.overlays.skip");
			instance.registerClassInGroup(
					APSMediaPlayerHTMLOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup,
					"com.minevel.mp.overlays.html");
			instance.registerClassInGroup(
					APSMediaPlayerControlsOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup, "controls");
			instance.registerClassInGroup(
					APSMediaPlayerMidrollOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup,
					"com.minevel.mp.overlays.midroll");
			instance.registerClassInGroup(
					APSMediaPlayerYoutubeOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup,
					"com.minevel.mp.overlays.youtube");
			instance.registerClassInGroup(
					APSMediaPlayerVimeoOverlayController.class,
					kAPSMediaPlayerOverlayControllersGroup,
					"com.minevel.mp.overlays.vimeo");
			handler = new Handler();
		}
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Private for the singleton; it starts the worker thread and AsyncWorker, which runs event
	 * preloads off the UI thread.
	 */
	private APSMediaPlayer() {
		handlerThread.start();
		AsyncWorker.getInstance().init();
	}

	/**
	 * Expects _currentUnit to be set. Any exception, including one from setDataSource, is printed
	 * and ends the unit as a playback error, posted as the player's own errors are, so that the
	 * caller (processQueue) is done with the unit first. Playback itself starts later from
	 * onPrepared through loadStatePlayable.
	 */
	public void playVideo(String url) {
		try {
			// Cleared first so that duration() returns 0 until onPrepared for the new source.
			_playerPrepared = false;
			_currentUnit.url = url;
			// Each unit gets a new MediaPlayer, so the one from the previous unit is reset and
			// released here.
			if (_player != null) {
				_player.reset();
				_player.release();
			}
			// With a null URL no player is created, and no error is raised either.
			if (_currentUnit.url != null) {
				_player = new MediaPlayer();
				_player.setDataSource(_currentUnit.url);
				_player.setDisplay(surfaceHolder);
				_player.setScreenOnWhilePlaying(true);
				_player.setOnPreparedListener(this);
				_player.setOnBufferingUpdateListener(this);
				_player.setOnErrorListener(this);
				_player.setOnInfoListener(this);
				_player.setOnCompletionListener(this);
				_player.setOnVideoSizeChangedListener(this);
				// Preparing is asynchronous: either onPrepared or onError follows, and the loading
				// indicator shown below stays up until then.
				_player.prepareAsync();
				emitEvent(new ArrayList<String>(),
						"PLAYBACK_REQUESTED",
						APSMediaTrackingEvents.MediaEventType.PLAYBACK_REQUESTED,
						new Bundle());
				showHud();
			}
		} catch (Exception e) {
			e.printStackTrace();
			final APSMediaUnit failedUnit = _currentUnit;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The check skips the error if another unit has become current before the
					// posted runnable runs.
					if (failedUnit != null && failedUnit == _currentUnit) {
						unitFinished(MPMovieFinishReason.MPMovieFinishReasonPlaybackError);
					}
				}
			});
		}
	}

	/**
	 * Builds the controls overlay for the current unit. Its end point of Integer.MAX_VALUE keeps
	 * it on screen for the whole unit, its position follows controlsDisplay, and skip_tracking
	 * keeps it out of usage tracking and unit snapshots.
	 */
	public APSMediaOverlay controlsOverlay() {
		APSMediaOverlay overlay = new APSMediaOverlay();
		overlay.type = "controls";
		overlay.parameters = _currentUnit.controlsParameters;
		overlay.setStartPoint("0");
		overlay.setEndPoint(String.valueOf(Integer.MAX_VALUE));
		overlay.width = "100%";
		overlay.height = "30";
		overlay.position = _currentUnit.controlsDisplay == APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayBottom ? APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottom
				: APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTop;
		overlay.zIndex = 0;
		overlay.metadata.put("skip_tracking", "true");
		return overlay;
	}

	/**
	 * The scale factor comes from the pinch detector: above 1 (fingers moving apart) enters
	 * fullscreen, below 1 leaves it, and exactly 1 does nothing. For example, 1.08 while windowed
	 * calls toggleFullscreen.
	 */
	public void userPinched(float pinchDiff) {
		if (_currentUnit != null && _currentUnit.pinchToFullscreen) {
			if ((pinchDiff > 1 && !_isFullscreen)
					|| (pinchDiff < 1 && _isFullscreen)) {
				toggleFullscreen();
			}
		}
	}

	public boolean isFullscreen() {
		return _isFullscreen;
	}

	/**
	 * After the switch, controllers that declare a public no-argument fullscreenToggled are told;
	 * the empty catch skips the ones that do not. Then the surface and the overlays are sized
	 * again for the new bounds.
	 */
	public void toggleFullscreen() {
		if (_isFullscreen) {
			exitFullscreen();
		} else {
			enterFullscreen();
		}

		for (APSMediaOverlay overlay : _overlaysDisplayed) {
			try {
				Method m = overlay.controller.getClass().getMethod(
						"fullscreenToggled");
				m.invoke(overlay.controller);
			} catch (Exception e) {
			}
		}

		computeSurfaceSize();
		resetDisplayedOverlays();
	}

	public void enterFullscreen() {
		// Moves _mainView out of the app layout into a fullscreen Dialog, keeping the parent and
		// index for the way back. Canceling the dialog, for example with the back key, calls
		// exitFullscreen.
		if (!_isFullscreen) { // 1. move video view to another temporary container
			mainViewParent = (ViewGroup) _mainView.getParent();
			videoViewPosition = mainViewParent.indexOfChild(_mainView);
			mainViewParent.removeView(_mainView); // 2. prepare dialog
			videoDialog = new Dialog(activity,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			videoDialog.setCanceledOnTouchOutside(false);
			videoDialog.setContentView(_mainView);
			videoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					exitFullscreen();
				}
			});// 3. show dialog
			videoDialog.show();

			// FULL_SENSOR allows all four orientations and exists only after FROYO; older devices
			// get plain SENSOR.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

			if (_currentUnit != null) {
				trackforEvent(
						_currentUnit.trackingURLs
								.get("fullscreen"),
						"fullscreen",
						APSMediaTrackingEvents.MediaEventType.FULLSCREEN);
			}
			_isFullscreen = true;

			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"fullscreenEntered");
					m.invoke(overlay.controller);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Takes _mainView out of the dialog content and puts it back at its old index, then dismisses
	 * the dialog. The orientation captured in init is restored.
	 */
	public void exitFullscreen() {
		if (_isFullscreen) {
			((ViewGroup) _mainView.getParent()).removeView(_mainView);
			mainViewParent.addView(_mainView, videoViewPosition);
			videoDialog.dismiss();

			mainViewParent = null;
			videoDialog = null;
			activity.setRequestedOrientation(orientationDefaultState);
			if (_currentUnit != null) {
				trackforEvent(
						_currentUnit.trackingURLs
								.get("exitFullscreen"),
						"exitFullscreen",
						APSMediaTrackingEvents.MediaEventType.EXIT_FULLSCREEN);
			}

			_isFullscreen = false;

			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"fullscreenExited");
					m.invoke(overlay.controller);
				} catch (Exception e) {
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void init(Activity controller, boolean visibility) {
		boolean toContinue = true;
		if (this.activity != null) {
			toContinue = false;
		}
		this.activity = controller;
		Constants.statusBarDefaultState = visibility;

		if (toContinue) {
			LicenseValidator.getInstance().setPackageName(
					activity.getPackageName());
			// Starts the license lookup; play() checks the result only once isLicenseRetrieved
			// reports that it has arrived.
			LicenseValidator.getInstance().startLicenseRetrieval();
			Constants.deviceIsTablet = activity.getResources().getBoolean(
					R.bool.isTablet);

			orientationDefaultState = activity.getRequestedOrientation();
			Constants.display = activity.getWindowManager()
					.getDefaultDisplay();
			// getIdentifier returns 0 when the system has no such dimension, and the Constants
			// value is then left unchanged.
			int resourceId = activity.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				Constants.statusBarHeight = activity.getResources()
						.getDimensionPixelSize(resourceId);
			}
			resourceId = activity.getResources().getIdentifier(
					"navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				Constants.navigationBarHeight = activity.getResources()
						.getDimensionPixelSize(resourceId);
			}

			// init surface view and layout
			if (_player == null) {
				// The views are built only while no player exists.
				_mainView = new RelativeLayout(activity);
				surfaceView = new SurfaceView(activity);
				RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				slp.addRule(RelativeLayout.CENTER_IN_PARENT);
				surfaceView.setLayoutParams(slp);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					surfaceView.setSecure(secureSurfaceView);
				}
				surfaceHolder = surfaceView.getHolder();
				// Push buffers are needed on old Android versions for a MediaPlayer to draw into
				// the surface; newer versions ignore the setting.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				surfaceHolder.addCallback(new SurfaceHolder.Callback() {

					@Override
					public void surfaceChanged(SurfaceHolder holder,
							int format, int width, int height) {
						log("Surface changed");
					}

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						log("Surface created");
						if (firstPlay && _currentUnit != null) {
							if (_currentUnit.url != null) {
								surfaceView
										.setVisibility(RelativeLayout.VISIBLE);
							}
							if (_currentUnit.manager == null && !_paused) {
								playVideo(_currentUnit.url);
							} else if (!_paused) {
								UnitManager manager = (UnitManager) adapterForTypeInGroup(
										_currentUnit.manager,
										kAPSMediaPlayerDRMPluginsGroup);
								manager.start(_currentUnit);
								showHud();
							}
							firstPlay = false;
						} else if (_player != null && !firstPlay) {
							surfaceHolder = surfaceView.getHolder();
							_player.setDisplay(surfaceHolder);
							if (!_paused) {
								try {
									play();
								} catch (LicenseInvalidException e) {
									e.printStackTrace();
								} catch (RootedPhoneException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						log("Surface destroyed");
						if (_player != null && _player.isPlaying()) {
							firstPlay = false;
							_player.pause();
						}
					}

				});
				// build overlay container
				_overlayContainer = new RelativeLayout(activity);
				_overlayContainer.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				pinchFullscreen = new ScaleGestureDetector(activity,
						new ScaleGestureDetector.SimpleOnScaleGestureListener() {
							@Override
							public void onScaleEnd(ScaleGestureDetector detector) {
							}

							@Override
							public boolean onScaleBegin(
									ScaleGestureDetector detector) {
								return true;
							}

							@Override
							public boolean onScale(ScaleGestureDetector detector) {
								userPinched(detector.getScaleFactor());
								return true;
							}
						});
				gestureDetector = new GestureDetectorCompat(activity,
						new GestureDetector.OnGestureListener() {
							@Override
							public boolean onSingleTapUp(MotionEvent e) {
								playerTapped();
								return true;
							}

							@Override
							public void onShowPress(MotionEvent e) {
							}

							@Override
							public boolean onScroll(MotionEvent e1,
									MotionEvent e2, float distanceX,
									float distanceY) {

								return false;
							}

							@Override
							public void onLongPress(MotionEvent e) {
							}

							@Override
							public boolean onFling(MotionEvent e1,
									MotionEvent e2, float velocityX,
									float velocityY) {
								return false;
							}

							@Override
							public boolean onDown(MotionEvent e) {
								return false;
							}
						});
				// Touches with more than one finger go to the pinch detector and the rest go to
				// the tap detector. Returning true takes every touch, so views under the overlay
				// container never receive one.
				_overlayContainer.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.performClick();
						if (event.getPointerCount() > 1) {
							pinchFullscreen.onTouchEvent(event);
						} else {
							gestureDetector.onTouchEvent(event);
						}
						return true;
					}
				});
				// Watches system settings, which include the volume values, and passes changes to
				// volumeChanged; finish unregisters it.
				volumeChangeObserver = new VolumeChangeObserver(controller,
						new Handler(), this);
				controller.getContentResolver().registerContentObserver(
						Settings.System.CONTENT_URI, true,
						volumeChangeObserver);

				hudlessLoadImageView = new ImageView(activity);
				hudlessLoadImageView.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				hudlessLoadImageView.setLayoutParams(lp);
				hudlessLoadImageView.setScaleType(ImageView.ScaleType.CENTER);
				hudlessLoadImageView.setImageResource(R.drawable.loading);
				// Started in a posted runnable so it runs after the current setup work has
				// finished; the cast requires the loading drawable to be an animation list.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (hudlessLoadImageView != null) {
							AnimationDrawable frameAnimation = (AnimationDrawable) hudlessLoadImageView
									.getDrawable();
							frameAnimation.start();
						}
					}
				});

				// The order of addView sets the stacking: video at the bottom, overlays above it,
				// and the loading indicator on top.
				_mainView.setBackgroundColor(Color.BLACK);
				_mainView.addView(surfaceView);
				_mainView.addView(_overlayContainer);
				_mainView.addView(hudlessLoadImageView);
			}
		}
	}

	/**
	 * Any failure, for example with no activity set, is swallowed, so a tap never throws.
	 */
	public void playerTapped() {
		try {
			LocalBroadcastManager.getInstance(activity).sendBroadcast(
					new Intent(APSMediaPlayer.APSMoviePlayerWasTappedNotification));
		} catch (Exception e) {
		}
	}

	/**
	 * Going back with _nextPlaylistIndex 3 gives previousIndex 2, so the index becomes 2 and item
	 * 1 is returned; with an index of 1 or less, item 0 is returned and the index stays. Going
	 * forward returns the item at the index, or null at the end of the list.
	 */
	private Object getNextUnit() {
		Object nextUnit = null;
		if (_goBack) {
			_goBack = false;
			int previousIndex = _nextPlaylistIndex - 1;
			if (previousIndex > 0) {
				_nextPlaylistIndex--;
				nextUnit = _mediaUnits.get(previousIndex - 1);
			} else if (_mediaUnits.size() > 0) {
				nextUnit = _mediaUnits.get(0);
			}

		} else {
			if (_nextPlaylistIndex < _mediaUnits.size()) {
				nextUnit = _mediaUnits.get(_nextPlaylistIndex);
				if (!isMediaUnit(nextUnit)) {
					_mediaUnits.remove(nextUnit);
				} else {
					APSMediaUnit event = (APSMediaUnit) nextUnit;
					if (!event.canReplay) {
						_mediaUnits.remove(nextUnit);
					} else {
						_nextPlaylistIndex++;
					}
				}
			}
		}
		return nextUnit;
	}

	/**
	 * Recursive: empty units and items that are neither units nor events are skipped by calling
	 * itself again, until getNextUnit returns null. A queued APSMediaEvent that the timer already
	 * preloaded is triggered; for any other the queue pauses here. It resumes from
	 * onEventStateChanged or onEventTimeout once the event leaves the preloading state.
	 */
	public void processQueue() {
		// Sent on every call, including the recursive calls that skip over empty items.
		emitEvent(new ArrayList<String>(),
				"START_PROCESSING_NEW_UNIT",
				APSMediaTrackingEvents.MediaEventType.START_PROCESSING_NEW_UNIT,
				new Bundle());
		Object nextUnit = getNextUnit();
		if (nextUnit != null) {
			if (nextUnit instanceof APSMediaUnit) {
				APSMediaUnit unit = (APSMediaUnit) nextUnit;

				log("playing new unit");
				trackUnitUsage(unit);

				// A unit with neither a URL nor overlays counts as an empty break: its launch and
				// finish pings are sent, and the queue moves on at once.
				if (unit.url != null || unit.overlays().size() > 0) {
					log("unit url: " + unit.url);
					isProcessing = true;
					_currentUnit = unit;

					// Without a surface view (init not called) no playback starts, but the unit's
					// events are still queued below.
					if (unit.url != null && surfaceView != null) {
						surfaceView.setVisibility(RelativeLayout.VISIBLE);
						if (_currentUnit.manager == null) {
							playVideo(unit.url);
						} else {
							UnitManager manager = (UnitManager) adapterForTypeInGroup(
									unit.manager,
									kAPSMediaPlayerDRMPluginsGroup);
							manager.start(_currentUnit);
							showHud();
						}
					}

					// A unit with overlays only hides the video surface.
					if (unit.url == null) {
						surfaceView.setVisibility(RelativeLayout.GONE);
					}

					_eventsToTrigger.addAll(unit.overlays());
					_eventsToTrigger.addAll(unit.events());

					// Start and end points are adjusted here, before the duration is known;
					// durationAvailable adjusts them again once it is.
					for (Object overlay : _eventsToTrigger) {
						if (overlay instanceof APSMediaEvent) {
							((APSMediaEvent) overlay)
									.adjustForAbsoluteDuration();
						}
					}

					if (unit.controlsDisplay != APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayNone) {
						// The controls go in front of the unit's own overlays and events.
						_eventsToTrigger.add(0, controlsOverlay());
					}

					addDynamicTrackingEvents(unit);

					// Runs the trigger pass at second 0 so that events due at the start do not
					// wait for the first timer tick.
					processToTriggerEvents(0);
				} else {
					log("no url");
					trackforEvent(
							unit.trackingURLs
									.get("launch"),
							"empty break start",
							APSMediaTrackingEvents.MediaEventType.LAUNCH

					);

					trackforEvent(
							unit.trackingURLs
									.get("finish"),
							"empty break end",
							APSMediaTrackingEvents.MediaEventType.FINISH
					);
					processQueue();
				}
			} else if (nextUnit instanceof APSMediaEvent) {
				final APSMediaEvent event = (APSMediaEvent) nextUnit;
				// An unloaded event is preloaded on the AsyncWorker. Registering as listener lets
				// onEventStateChanged or onEventTimeout resume the queue when the preload ends.
				if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded) {
					AsyncWorker.getInstance().post(new Runnable() {
						@Override
						public void run() {
							event.preloadPoint = currentPlaybackTime();
							event.registerEventStateListener(APSMediaPlayer.this);
							event.registerTimeoutListener(APSMediaPlayer.this);
							event.preload();
						}
					});

				} else if ((event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading)) {
					event.registerEventStateListener(APSMediaPlayer.this);
					event.registerTimeoutListener(APSMediaPlayer.this);
				} else if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded) {
					event.trigger();
				} else {
					// Events in any other state are passed over by moving to the next item.
					processQueue();
				}
			} else {
				processQueue();
			}
		} else {
			// The queue is empty: fullscreen is left, playlist_finished goes to the listeners, and
			// the finished broadcast is sent.
			isProcessing = false;
			exitFullscreen();
            trackforEvent(
                    new ArrayList<String>(),
                    "playlist_finished",
                    APSMediaTrackingEvents.MediaEventType.PLAYLIST_FINISHED
            );
			try {
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						new Intent(
								APSMediaPlayer.APSMoviePlayerFinishedNotification));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The quartile names become percentage keys, which durationAvailable turns into seconds once
	 * the duration is known. Other names are given to APSVASTXMLNode.durationFromString, and those
	 * for which it does not return -1 are keyed by that number of seconds.
	 */
	private void addDynamicTrackingEvents(APSMediaUnit unit) {
		for (String eventName : unit.trackingURLs.keySet()) {
			if (eventName
					.equals("firstQuartile")) {
				appendDataToArray(_dynamicTracking, "25%",
						unit.trackingURLs.get(eventName));
			} else if (eventName
					.equals("midpoint")) {
				appendDataToArray(_dynamicTracking, "50%",
						unit.trackingURLs.get(eventName));
			} else if (eventName
					.equals("thirdQuartile")) {
				appendDataToArray(_dynamicTracking, "75%",
						unit.trackingURLs.get(eventName));
			} else {
				int seconds = APSVASTXMLNode.durationFromString(eventName);
				if (seconds != -1) {
					appendDataToArray(_dynamicTracking, String.valueOf(seconds),
							unit.trackingURLs.get(eventName));
				}
			}
		}
	}

	/**
	 * Reports one usage of the unit type, "content_units." by default, unless its metadata has
	 * skip_tracking or there is no activity.
	 */
	private void trackUnitUsage(APSMediaUnit unit) {
		String unitType = (String) unit.metadata
				.get("aps_meta_type");
		if (unitType == null) {
			unitType = "content_units.";
		}
		if (unit.metadata.get("skip_tracking") == null && activity != null) {
			new APSUsageTracker().execute(unitType, activity.getPackageName());
		}
	}

	public void log(String message) {
		Log.d("VastPlayer", message);
	}

	// tracking
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void trackforEvent(ArrayList<String> trackedURLs, String event,
			APSMediaTrackingEvents.MediaEventType type) {
		emitEvent(trackedURLs, event, type, new Bundle());
		if (trackedURLs != null) {
			for (String url : trackedURLs) {
				log("## Tracking for " + event + " ## " + url);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new trackURL().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, url);
				} else {
					new trackURL().execute(url);
				}
			}
		}
	}

	/**
	 * A fire-and-forget GET on the one tracking client. The response is closed unread and IO
	 * errors are only printed.
	 */
	private class trackURL extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Request request = new Request.Builder().url(params[0]).build();
			try {
				trackingClient.newCall(request).execute().body().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Needs a current unit.
	 */
	public String getCurrentPlayingUrl() {
		return _currentUnit.url;
	}

	/**
	 * Without a current unit the answer is true.
	 */
	public boolean shouldAutoplay() {
		return _currentUnit != null ? _currentUnit.shouldAutoplay : true;
	}

	/**
	 * Returns a snapshot of the current unit: a copy whose initialPlaybackTime is the present
	 * position, so loadStatePlayable seeks there when the copy is played. Its overlays are clones
	 * of the ones on screen, except controls and midroll, with each controller rebound to its
	 * clone. Its events are the ones still pending.
	 */
	public APSMediaUnit currentUnit() {
		APSMediaUnit unit = null;
		if (_currentUnit != null) {
			unit = _currentUnit.copyWithZone();
			unit.initialPlaybackTime = currentPlaybackTime();
			unit.clearOverlays();
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				if (!overlay.type
						.equals("controls")
						&& !overlay.type
								.equals("com.minevel.mp.overlays.midroll")) {
					APSMediaOverlay overlayClone = overlay.cloneOverlay();
					overlayClone.parentUnit = unit;
					try {
						Method m = overlayClone.controller.getClass()
								.getMethod("setParentOverlay",
										APSMediaOverlay.class);
						m.invoke(overlayClone.controller, overlayClone);
					} catch (Exception e) {
					}
					unit.addOverlay(overlayClone);
				}
			}
			unit.setEvents(new ArrayList<>(_eventsToTrigger));
		}
		return unit;
	}

	/**
	 * URLs starting with apsplayer are commands matched by their ending, such as a URL ending in
	 * pause. Any other URL goes first to actionDelegate. Failing that, http and https open the
	 * in-app WebBrowser activity, and anything else goes to an ACTION_VIEW intent, both with
	 * request code 999. The result is false only when the delegate returns false.
	 */
	public boolean openURL(String url) {
		boolean didOpen = true;
		if (url.startsWith("apsplayer")) {
			if (url.endsWith("play")) {
				try {
					play();
				} catch (LicenseInvalidException e) {
					e.printStackTrace();
				} catch (RootedPhoneException e) {
					e.printStackTrace();
				}
			} else if (url.endsWith("pause")) {
				pause();
			} else if (url.endsWith("skip")) {
				skip();
			} else if (url.endsWith("fullscreen")) {
				toggleFullscreen();
			}
		} else {
			if (actionDelegate != null && actionDelegate.canRespondTo(url)) {
				didOpen = actionDelegate.respondTo(url);
			} else {
				if (url.startsWith("http") || url.startsWith("https")) {
					Intent openWebBrowser = new Intent(_mainView.getContext(),
							WebBrowser.class);
					openWebBrowser.putExtra("url", url);
					activity.startActivityForResult(openWebBrowser, 999);
				} else {
					Intent openDialer = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					openDialer
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					activity.startActivityForResult(openDialer, 999);
				}
			}
		}
		return didOpen;
	}

	/**
	 * Does what DismissActionContainer holds for the moment a web view is dismissed. The skip is
	 * delayed 500 ms on a Handler of the calling thread, so it must be called on a thread with a
	 * looper. Only the hide case clears the stored action.
	 */
	public void performPostTapAction() {
		Handler h = null;
		log("performing post click action");
		switch (DismissActionContainer.INSTANCE.getDismissAction()) {
		case APSSkipUnitOnWebviewDismiss: {
			h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					skip();
				}
			}, 500);
			break;
		}
		case APSHideOverlayOnWebviewDismiss: {
			APSMediaPlayerOverlayController ov = DismissActionContainer.INSTANCE
					.getDismissOverlay();
			if (ov != null) {
				ov.hideOverlay();
				DismissActionContainer.INSTANCE.unsetDismissAction();
			}
			break;
		}
		}
	}

	/**
	 * Appends to the playlist; processing starts only when the queue is idle, so adding items
	 * during playback only makes the playlist longer.
	 */
	public void playMediaUnits(ArrayList<APSMediaEvent> units) {
		if (units != null) {
			_mediaUnits.addAll(units);
			if (!isProcessing) {
				processQueue();
			}
		}
	}

	/**
	 * Does nothing before init has built _mainView. computeSurfaceSize later reads the size from
	 * the layout params set here.
	 */
	public void setSize(int width, int height) {
		if (_mainView != null) {
			_playerWidth = width;
			_playerHeight = height;
			_mainView.setLayoutParams(new RelativeLayout.LayoutParams(
					_playerWidth, _playerHeight));
		}
	}

	public View viewController() {
		return _mainView;
	}

	public MediaPlayer player() {
		return _player;
	}

	/**
	 * Listeners hear every change. Pings go out only when track is set and a unit is current, and
	 * the Stopped state has no ping.
	 */
	public void playbackStateChanged(MPMoviePlaybackState newState,
			boolean track) {
		log("playback state changed" + newState.toString());
		emitEvent(new ArrayList<String>(),
				APSMediaPlayer.APSMoviePlayerStatusChangedNotification,
				APSMediaTrackingEvents.MediaEventType.PLAYBACK_STATE_CHANGED,
				new Bundle());
		_playbackState = newState;
		if (track && _currentUnit != null) {
			switch (newState) {
			case MPMoviePlaybackPlaying:
				trackforEvent(
						_currentUnit.trackingURLs
								.get("resume"),
						"resume",
						APSMediaTrackingEvents.MediaEventType.RESUME);
				break;
			case MPMoviePlaybackPaused:
				trackforEvent(
						_currentUnit.trackingURLs
								.get("pause"),
						"pause",
						APSMediaTrackingEvents.MediaEventType.PAUSE);
				break;
			case MPMoviePlaybackSeekingBackward:
				trackforEvent(
						_currentUnit.trackingURLs
								.get("rewind"),
						"rewind",
						APSMediaTrackingEvents.MediaEventType.REWIND);
				_playbackState = MPMoviePlaybackState.MPMoviePlaybackPlaying;
				break;
			case MPMoviePlaybackSeekingForward:
				trackforEvent(
						_currentUnit.trackingURLs
								.get("forward"),
						"forward",
						APSMediaTrackingEvents.MediaEventType.FORWARD);
				_playbackState = MPMoviePlaybackState.MPMoviePlaybackPlaying;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Without a video URL, the state comes from the first displayed controller that has a
	 * playbackState method; if none has one, it is Stopped.
	 */
	public MPMoviePlaybackState playbackState() {
		MPMoviePlaybackState returnState = MPMoviePlaybackState.MPMoviePlaybackStopped;
		if (_currentUnit == null || _currentUnit.url == null) {
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"playbackState");
					returnState = (MPMoviePlaybackState) m
							.invoke(overlay.controller);
					break;
				} catch (Exception e) {
				}
			}
		} else {
			returnState = _playbackState;
		}
		return returnState;

	}

	/**
	 * With a video, pauses the player and the live-stream clock, sends the pause ping and sets
	 * _paused. Otherwise it forwards pause to every overlay controller that has one.
	 */
	public void pause() {
		log("video paused");

		if (_currentUnit == null || _currentUnit.url == null || _player == null) {
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod("pause");
					m.invoke(overlay.controller);
				} catch (Exception e) {
				}
			}
		} else {
			_player.pause();
			LivestreamInternalTimer.INSTANCE.stop();
			playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackPaused,
					true);
			_paused = true;
		}
	}

	/**
	 * Acts only after a pause, and restarts the live-stream clock, which pause stopped.
	 */
	public void resumePlay() {
		if (_paused) {
			try {
				play();
				LivestreamInternalTimer.INSTANCE.start();
			} catch (LicenseInvalidException e) {
				e.printStackTrace();
			} catch (RootedPhoneException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A license that has not yet been retrieved does not block play; only a retrieved, invalid one
	 * does. A current unit without a URL forwards play to its overlay controllers, and if none has
	 * a play method the unit ends with reason None and the queue moves on.
	 */
	public void play() throws LicenseInvalidException, RootedPhoneException {
		if(LicenseValidator.getInstance().isLicenseRetrieved()){
			if(!LicenseValidator.getInstance().isLicenseValid()){
				throw new LicenseInvalidException();
			}
		}
		if(restrictRootedAccess){
			if(VPUtilities.isRooted()){
				throw new RootedPhoneException();
			}
		}
		if (_currentUnit == null || _currentUnit.url != null) {
			if (_player != null) {
				_player.start();
				_playbackState = MPMoviePlaybackState.MPMoviePlaybackPlaying;
				// _paused is passed as the tracking flag, so the resume ping goes out only when
				// playback continues after a pause, not at the first start.
				playbackStateChanged(
						MPMoviePlaybackState.MPMoviePlaybackPlaying, _paused);
				_paused = false;
			}

		} else {
			boolean found = false;
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass()
							.getMethod("play");
					m.invoke(overlay.controller);
					found = true;
				} catch (Exception e) {
				}
			}
			if (!found) {
				unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
			}
		}
	}

	/**
	 * A unit with a video ends with reason None, which moves the queue on; without a video, stop
	 * is forwarded to the overlay controllers.
	 */
	public void stop() {
		if (_currentUnit == null || _currentUnit.url == null) {
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod("stop");
					m.invoke(overlay.controller);
				} catch (Exception e) {
				}
			}
		} else {
			unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
		}
	}

	/**
	 * Milliseconds. When duration() is 0, which includes any time before the player is prepared,
	 * the live-stream clock supplies the time instead of the player.
	 */
	public int currentPlaybackTime() {
		int playbackTime = 0;
		if (_currentUnit == null || _currentUnit.url == null) {
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"currentPlaybackTime");
					playbackTime = (Integer) m.invoke(overlay.controller);
					break;
				} catch (Exception e) {
				}
			}
		} else {

			if (movieSourceTypeIsLiveStream()) {
				return LivestreamInternalTimer.INSTANCE.getCurrentTime();
			} else {
				playbackTime = _player.getCurrentPosition();
			}
		}
		return playbackTime;
	}

	/**
	 * For a video this ignores the argument and returns the buffered milliseconds; otherwise it
	 * scales the first overlay controller's playableDuration by the argument, or returns 0.
	 */
	public int playableDuration(int duration) {
		if (_currentUnit == null || _currentUnit.url == null) {
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"playableDuration");
					return (Integer) m.invoke(overlay.controller) * duration;
				} catch (Exception e) {
				}
			}
			return 0;
		} else {
			return _playableDuration;
		}
	}

	/**
	 * Compares the target with the current position to send a rewind or forward ping; an equal
	 * target sends neither. Breaks skipped over are then dropped, and the seek is clamped to the
	 * duration.
	 */
	public void seekTo(int position) {
		if (_currentUnit == null || _currentUnit.url == null) {
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"setCurrentPlaybackTime", int.class);
					m.invoke(overlay.controller, position);
				} catch (Exception e) {
				}
			}
		} else {
			if (currentPlaybackTime() > position) {
				playbackStateChanged(
						MPMoviePlaybackState.MPMoviePlaybackSeekingBackward,
						true);
			}
			if (currentPlaybackTime() < position) {
				playbackStateChanged(
						MPMoviePlaybackState.MPMoviePlaybackSeekingForward,
						true);
			}
			handleSeekBehavior(position);
			if (position < duration()) {
				_player.seekTo(position);
			} else {
				_player.seekTo(duration());
			}
		}
	}

	/**
	 * Positions are in milliseconds and start points in seconds, so a seek to 125000 gives 125,
	 * and every pending event starting before 125 counts as passed. With passed breaks at 30, 60
	 * and 90, PlayFirstBreak keeps only one event at 30 and PlayLastBreak keeps only one at 90.
	 * The kept event is past its start, so the next tick's trigger pass handles it at once.
	 */
	private void handleSeekBehavior(int position) {
		// drop the breaks that were skipped over by the seek
		if (_currentUnit.seekHandling != APSMediaUnit.APSHandleSeekEvent.APSHandleSeekEventPlayAllBreaks) {
			int timeFromSeek = position / 1000;
			int firstBreakTime = -1;
			int lastBreakTime = -1;
			boolean keptBreak = false;
			for (APSMediaEvent event : _eventsToTrigger) {
				if (event.startPoint() < timeFromSeek) {
					if (firstBreakTime == -1) {
						firstBreakTime = event.startPoint();
					} else if (event.startPoint() < firstBreakTime) {
						firstBreakTime = event.startPoint();
					}
					if (lastBreakTime == -1) {
						lastBreakTime = event.startPoint();
					} else if (event.startPoint() > lastBreakTime) {
						lastBreakTime = event.startPoint();
					}
				}
			}
			CopyOnWriteArrayList<APSMediaEvent> eventsToRemove = new CopyOnWriteArrayList<APSMediaEvent>();
			switch (_currentUnit.seekHandling) {
			case APSHandleSeekEventPlayFirstBreak: {
				log("seek handling: first");
				// With a break already preloaded, that break plays, so every passed event is
				// dropped.
				if (_preloadedEvents.size() > 0) {// has one preloaded
					for (APSMediaEvent event : _eventsToTrigger) {
						if (event.startPoint() < timeFromSeek) {
							eventsToRemove.add(event);
						}
					}

				} else { // nothing preloaded, keep only the first skipped break
					for (APSMediaEvent event : _eventsToTrigger) {
						if (event.startPoint() < timeFromSeek) {
							if (event.startPoint() != firstBreakTime) {
								eventsToRemove.add(event);
							} else if (!keptBreak) {
								keptBreak = true;
							} else {
								eventsToRemove.add(event);
							}
						}
					}
				}
				_eventsToTrigger.removeAll(eventsToRemove);
				break;
			}
			case APSHandleSeekEventPlayLastBreak: {
				log("seek handling: last");
				// When a break is preloaded and nothing else is pending, the seek leaves the
				// preloaded break to play.
				if (_preloadedEvents.size() > 0 && _eventsToTrigger.size() == 0) {
					break;
				}
				_preloadedEvents.clear();
				for (APSMediaEvent event : _eventsToTrigger) {
					if (event.startPoint() < timeFromSeek) {
						if (event.startPoint() != lastBreakTime) {
							eventsToRemove.add(event);
						} else if (!keptBreak) {
							keptBreak = true;
						} else {
							eventsToRemove.add(event);
						}
					}
				}
				_eventsToTrigger.removeAll(eventsToRemove);
				break;
			}
			default:
				break;
			}
		}

	}

	/**
	 * Milliseconds. It is 0 before preparation, after any error from getDuration, and for sources
	 * that report no length; movieSourceTypeIsLiveStream relies on that 0.
	 */
	public int duration() {
		int duration = 0;
		if (_currentUnit == null || _currentUnit.url == null) {
			for (APSMediaOverlay overlay : _overlaysDisplayed) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"duration");
					duration = (Integer) m.invoke(overlay.controller);
					break;
				} catch (Exception e) {
				}
			}
		} else {
			if (_playerPrepared) {
				try {
					duration = _player.getDuration();
				} catch (Exception e) {
				}
			}
		}
		return duration;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// For example, a 60000 ms video buffered to 40 percent gives 24000.
		_playableDuration = duration() * percent / 100;
	}

	public boolean isPlaying() {
		return playbackState() == MPMoviePlaybackState.MPMoviePlaybackPlaying;
	}

	public boolean movieSourceTypeIsLiveStream() {
		return duration() == 0;
	}

	/**
	 * Sends the skip ping, and _skipped keeps unitFinished from also sending complete, close or
	 * error for this unit.
	 */
	public void skip() {
		if (_currentUnit != null) {
			trackforEvent(
					_currentUnit.trackingURLs
							.get("skip"),
					"skip",
					APSMediaTrackingEvents.MediaEventType.SKIP);
		}
		_skipped = true;
		unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
	}

	/**
	 * unitFinished calls processQueue, whose getNextUnit reads the flag set here.
	 */
	public void back() {
		_goBack = true;
		unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
	}

	// player events

	public void loadStatePlayable() {
		log("state playable entered");
		// The flag makes this run once per unit; doCleanUp clears it when the unit ends.
		if (!mIsVideoReadyToBePlayed) {
			mIsVideoReadyToBePlayed = true;
			log("set video ready to be played");

			hideHud();

			// Playback starts when the unit has no video, when the size is already known, or when
			// the URL looks like an HLS playlist, whose size may only come later.
			if (mIsVideoReadyToBePlayed && (
					(_currentUnit != null && _currentUnit.url == null)
							|| mIsVideoSizeKnown ||
							((_currentUnit != null && _currentUnit.url != null) && isStreamingUrl(_currentUnit.url)))) {
				startVideoPlayback();
			} else {
				if (_currentUnit != null && _currentUnit.url != null) {
					log("unable to start playback. url: " + _currentUnit.url
							+ " size known: " + mIsVideoSizeKnown);
				}
				if (!mIsVideoSizeKnown) {
					// No size and not a stream: the unit is ended as a playback error.
					log("Unsupported file");
					// The queue has moved on to the next unit, which gets its own timer and
					// tracking when it is prepared
					unitFinished(MPMovieFinishReason.MPMovieFinishReasonPlaybackError);
					return;
				}
			}
			// The timer starts only after the start decision, so a unit that failed above gets no
			// tick.
			createTimer();

			if (_currentUnit != null) {
				// The live-stream clock starts at the resume point, matching the seek below.
				LivestreamInternalTimer.INSTANCE
						.start(_currentUnit.initialPlaybackTime);
				if (_currentUnit != null && _currentUnit.initialPlaybackTime > 0) {
					_player.seekTo(_currentUnit.initialPlaybackTime);
				}
				trackforEvent(
						_currentUnit.trackingURLs
								.get("launch"),
						"launch for non-linear",
						APSMediaTrackingEvents.MediaEventType.LAUNCH

				);
				trackforEvent(
						_currentUnit.trackingURLs
								.get("impression"),
						"impression",
						APSMediaTrackingEvents.MediaEventType.IMPRESSION

				);
				trackforEvent(
						_currentUnit.trackingURLs
								.get("creativeView"),
						"creativeView",
						APSMediaTrackingEvents.MediaEventType.CREATIVE_VIEW

				);
				trackforEvent(
						_currentUnit.trackingURLs
								.get("start"),
						"start",
						APSMediaTrackingEvents.MediaEventType.START

				);
			}

		}
	}

	/**
	 * Playback starts only when the unit allows autoplay, but the surface is made transparent
	 * either way. A license or rooted-device exception is only printed and leaves the player
	 * unstarted.
	 */
	public void startVideoPlayback() {
		if (shouldAutoplay()) {
			try {
				play();
			} catch (LicenseInvalidException e) {
				e.printStackTrace();
			} catch (RootedPhoneException e) {
				e.printStackTrace();
			}
		}
		clearSurfaceView(true);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		log("mp prepared");
		_playerPrepared = true;
		LivestreamInternalTimer.INSTANCE.reset();
		hideHud();
		loadStatePlayable();
	}

	/**
	 * Ends the current unit. Its steps run in this order: stop and clean up the player, send the
	 * overlay and unit closing pings, clear the views and lists, then move to the next item unless
	 * the user exited. finish, skip, back, step, next, onError and an unplayable source all come
	 * through here.
	 */
	public void unitFinished(MPMovieFinishReason reason) {
		if (reason == MPMovieFinishReason.MPMovieFinishReasonPlaybackError) {
			try {
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						new Intent(APSMoviePlayerErrorNotification));
			} catch (Exception e) {
			}
		}
		// Stopping here, before the state change, keeps the last frame from advancing while the
		// surface is turned black below.
		if (_player != null && _player.isPlaying()) {
			_player.stop();
		}

		playbackStateChanged(MPMoviePlaybackState.MPMoviePlaybackStopped, true);

		doCleanUp();
		clearSurfaceView(false);

		for (APSMediaOverlay overlay : _overlaysDisplayed) {
			if (!overlay.type.equals("com.minevel.mp.overlays.midroll")) {
				trackforEvent(
						overlay.trackingURLs
								.get("finish"),
						"finish for non-linear",
						APSMediaTrackingEvents.MediaEventType.FINISH

				);
			}
			// The controls view sits in _mainView, outside the overlay container, so it is removed
			// separately; removeAllViews on the container below does not reach it.
			if (overlay.type
					.equals("controls")) {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"getView");
					final View viewToRemove = (View) m.invoke(overlay.controller);

					handler.post(new Runnable() {
						@Override
						public void run() {
							_mainView.removeView(viewToRemove);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}// track unit events
		if (_currentUnit != null && !_skipped) {
			if (reason == MPMovieFinishReason.MPMovieFinishReasonPlaybackEnded) {
				trackforEvent(
						_currentUnit.trackingURLs
								.get("complete"),
						"complete",
						APSMediaTrackingEvents.MediaEventType.COMPLETE);
			} else if (reason == MPMovieFinishReason.MPMovieFinishReasonUserExited) {
				trackforEvent(
						_currentUnit.trackingURLs
								.get("close"),
						"close",
						APSMediaTrackingEvents.MediaEventType.CLOSE);
				trackforEvent(
						_currentUnit.trackingURLs
								.get("closeLinear"),
						"closeLinear",
						APSMediaTrackingEvents.MediaEventType.CLOSE_LINEAR);
			} else if (reason == MPMovieFinishReason.MPMovieFinishReasonPlaybackError) {
				trackforEvent(
						_currentUnit.trackingURLs
								.get("error"),
						"linear playback error",
						APSMediaTrackingEvents.MediaEventType.ERROR);
				// On an error, the first buffet alternative is taken from the unit and put at the
				// head of the playlist, so processQueue tries it next.
				if (_currentUnit.buffet != null && _currentUnit.buffet.size() > 0) {
					_mediaUnits.add(0, _currentUnit.buffet.remove(0));
				}
			}
		}

		if (_currentUnit != null) {
			trackforEvent(
					_currentUnit.trackingURLs
							.get("finish"),
					"finish",
					APSMediaTrackingEvents.MediaEventType.FINISH);
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (_overlayContainer != null) {
					_overlayContainer.removeAllViews();
				}
			}
		});
		if (_player != null) {
			// A player that was never prepared, or was reset when the last unit ended, cannot stop
			if (_playerPrepared) {
				_player.stop();
			}
			_player.reset();
		}
		if (_currentUnit != null && _currentUnit.manager != null) {
			UnitManager manager = (UnitManager) adapterForTypeInGroup(
					_currentUnit.manager, kAPSMediaPlayerDRMPluginsGroup);
			manager.end();
		}
		_currentUnit = null;
		_paused = false;
		_skipped = false;
		_durationAvailable = false;
		_playerPrepared = false;
		_overlaysDisplayed.clear();
		_eventsToTrigger.clear();
		_preloadedEvents.clear();
		_triggeredEvents.clear();
		_dynamicTracking.clear();
		// Only the task is cancelled here; the Timer thread stays until createTimer or finish
		// cancels it.
		if (timerTask != null) {
			timerTask.cancel();
		}
		LivestreamInternalTimer.INSTANCE.stop();
		LivestreamInternalTimer.INSTANCE.reset();

		try {
			LocalBroadcastManager.getInstance(activity).sendBroadcast(
					new Intent(APSMediaPlayer.APSMoviePlayerControlsHiddenNotification));
		} catch (Exception e) {
		}

		// A user exit leaves the queue where it is; every other reason moves on to the next item.
		if (reason != MPMovieFinishReason.MPMovieFinishReasonUserExited) {
			processQueue();
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		log("completion received");
		next();
	}

	@Override
	public void volumeChanged(int percentage) {
		if (percentage == 0) {
			_muted = true;
			if (_currentUnit != null) {
				trackforEvent(
						_currentUnit.trackingURLs
								.get("mute"),
						"mute",
						APSMediaTrackingEvents.MediaEventType.MUTE);
			}
		} else {
			if (_muted) {
				_muted = false;
				if (_currentUnit != null) {
					trackforEvent(
							_currentUnit.trackingURLs
									.get("unmute"),
							"unmute",
							APSMediaTrackingEvents.MediaEventType.UNMUTE);
				}
			}
		}
	}

	/**
	 * Tears the player down: stops the overlays and the timer, ends the unit as a user exit so the
	 * queue stays put, releases the player, unregisters the volume observer, empties the view,
	 * stops AsyncWorker and drops the singleton.
	 */
	public void finish() {
		for (APSMediaOverlay overlay : _overlaysDisplayed) {
			try {
				Method m = overlay.controller.getClass().getMethod("stop");
				m.invoke(overlay.controller);
			} catch (Exception e) {
			}
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		unitFinished(MPMovieFinishReason.MPMovieFinishReasonUserExited);
		if (_player != null) {
			_player.release();
		}
		_player = null;
		if (activity != null && volumeChangeObserver != null) {
			activity.getContentResolver().unregisterContentObserver(
					volumeChangeObserver);
		}
		if (_mainView != null) {
			_mainView.removeAllViews();
		}
		AsyncWorker.getInstance().stop();
		instance = null;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		log("error received: " + what);
		unitFinished(MPMovieFinishReason.MPMovieFinishReasonPlaybackError);
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			log("Buffer empty. Pausing.");
			LivestreamInternalTimer.INSTANCE.stop();
			showHud();
			emitEvent(new ArrayList<String>(),
					APSMediaPlayer.APSMoviePlayerStatusChangedNotification,
					APSMediaTrackingEvents.MediaEventType.BUFFER_START, new Bundle());
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			log("Buffer full. Resuming");
			LivestreamInternalTimer.INSTANCE.start();
			hideHud();
			emitEvent(new ArrayList<String>(),
					APSMediaPlayer.APSMoviePlayerStatusChangedNotification,
					APSMediaTrackingEvents.MediaEventType.BUFFER_END, new Bundle());
			break;
		}
		return true;
	}

	public void next() {
		unitFinished(MPMovieFinishReason.MPMovieFinishReasonPlaybackEnded);
	}

	/**
	 * Ends the unit without a complete ping.
	 */
	public void step() {
		unitFinished(MPMovieFinishReason.MPMovieFinishReasonNone);
	}

	// playlist management
	public void durationAvailable(int duration) {
		_durationAvailable = true;
		for (Object event : _eventsToTrigger) {
			if (event instanceof APSMediaEvent) {
				((APSMediaEvent) event).adjustRelativeToDuration(duration / 1000);
			}
		}
		for (APSMediaOverlay event : _overlaysDisplayed) {
			event.adjustRelativeToDuration(duration / 1000);
		}
		HashMap<String, ArrayList<String>> tempDictionary = new HashMap<String, ArrayList<String>>(
				_dynamicTracking);
		Iterator iterator = tempDictionary.keySet().iterator();

		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			if (key.contains("%")) {
				int percent = Integer.parseInt(key.replace("%", ""));
				int seconds = (int) Math.floor((double) percent * duration / 1000.0 / 100.0);
				appendDataToArray(_dynamicTracking,
						String.valueOf(seconds),
						_dynamicTracking.get(key));
				_dynamicTracking.remove(key);
			}
		}
	}

	/**
	 * A java.util.Timer thread ticks every 1000 ms, starting at once, off the UI thread. All view
	 * work from the tick therefore goes through handler. Each call starts a new Timer and cancels
	 * the previous one with its task. The order within a tick matters: the duration must be known
	 * before dynamic events are positioned and progress keys are parsed.
	 */
	public void createTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();

		timerTask = new TimerTask() {
			@Override
			public void run() {
				int duration = duration();
				if (duration > 0) {
					if (!_durationAvailable) {
						durationAvailable(duration);
					}
				}

				// Merged on the timer thread, after the duration step, so overlays staged since
				// the last tick are checked in this same tick.
				if (_eventsToInsert.size() > 0) {
					_eventsToTrigger.addAll(_eventsToInsert);
					_eventsToInsert.clear();
				}

				int currentPlaybackTime = currentPlaybackTime();
				// Milliseconds become whole seconds, and a negative or zero position becomes 0.
				if (currentPlaybackTime > 0) {
					currentPlaybackTime /= 1000;
				} else {
					currentPlaybackTime = 0;
				}


				// The passes run in order: start preloads for pending events, trigger preloaded
				// events that are due, then update or end triggered ones.
				processToTriggerEvents(currentPlaybackTime);
				processPreloadedEvents(currentPlaybackTime);
				processTriggeredEvents(currentPlaybackTime);

				if (_durationAvailable) {
                    positionDynamicEvents();

                    HashMap<String, ArrayList<String>> tempDictionary = new HashMap<String, ArrayList<String>>(
							_dynamicTracking);
					Iterator iterator = tempDictionary.keySet().iterator();

					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						// The keys here are whole seconds, since durationAvailable converted the
						// percentage keys present when the duration arrived.
						int seconds = Integer.parseInt(key);
						// Every threshold at or before the current second fires, so after a
						// forward seek to 51 s both the 10 and 50 second pings go out in one tick.
						if (seconds <= currentPlaybackTime) {
							trackforEvent(
									_dynamicTracking.get(key),
									"progress to " + key,
									APSMediaTrackingEvents.MediaEventType.POSITION);
							_dynamicTracking.remove(key);
						}
					}
					// If the next playlist item is an unloaded event, its preload starts when the
					// remaining time drops below its preload interval. For example, 600000 ms
					// total at 590000 ms leaves 10 s, which is below an interval of 15.
					if (_nextPlaylistIndex < _mediaUnits.size()) {
						Object object = _mediaUnits.get(_nextPlaylistIndex);
						if (!isMediaUnit(object)) {
							APSMediaEvent event = (APSMediaEvent) object;
							if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded) {
								if ((duration() - currentPlaybackTime()) / 1000 < event.preloadInterval) {
									event.preload();
								}
							}
						}
					}
				}

				try {
					LocalBroadcastManager.getInstance(activity).sendBroadcast(
							new Intent(
									APSMediaPlayer.APSMoviePlayerUpdateNotification));
				} catch (Exception e) {
				}
				// The position is in seconds and the duration in milliseconds.
				Bundle b = new Bundle();
				b.putInt("position", currentPlaybackTime);
				b.putInt("duration", duration);
				emitEvent(new ArrayList<String>(),
						"clock_tick",
						APSMediaTrackingEvents.MediaEventType.CLOCK_TICK, b);
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * With a start point of 30 and a preload interval of 5, seconds 25 to 29 start the preload and
	 * move the event to the preloaded list. At 30 or later it is preloaded and, if ready right
	 * away, triggered on the UI thread. Events with an end point of -1 never enter the triggered
	 * list, so they are never updated or unloaded there. The copy-on-write list makes the removals
	 * safe during the loop.
	 */
	public void processToTriggerEvents(
			final int currentPlaybackTime) {
		for (final APSMediaEvent event : _eventsToTrigger) {
			if (currentPlaybackTime >= event.startPoint()
					- event.preloadInterval
					&& currentPlaybackTime < event.startPoint()) {
				AsyncWorker.getInstance().post(new Runnable() {
					@Override
					public void run() {
						event.preloadPoint = currentPlaybackTime;
						event.preload();
					}
				});

				_preloadedEvents.add(event);
				_eventsToTrigger.remove(event);
			} else if (currentPlaybackTime >= event.startPoint()) {
				AsyncWorker.getInstance().post(new Runnable() {
					@Override
					public void run() {
						event.preloadPoint = currentPlaybackTime;
						event.preload();
						// The state is read right after preload returns on the worker; if the
						// event is not ready yet, it waits in the preloaded list and
						// processPreloadedEvents triggers it.
						if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									event.trigger();

									if (event instanceof APSMediaOverlay) {
										if (((APSMediaOverlay) event).metadata.get("skip_tracking") == null) {
											new APSUsageTracker()
													.execute(
															"overlays.",
															activity.getPackageName());
										}
										_overlaysDisplayed
												.add((APSMediaOverlay) event);
										updateDisplayedOverlays();
									}
								}
							});
							if (event.endPoint() != -1) {
								_triggeredEvents.add(event);
							}
						} else {
							_preloadedEvents.add(event);
						}
					}
				});

				_eventsToTrigger.remove(event);
			}
		}
	}

	/**
	 * Spreads the unit's dynamic events once per unit. At 600000 ms with 60 s offsets at each end,
	 * 480000 ms are usable; four events would be 120000 ms apart, below a 150 s minimum, so three
	 * are kept at 160000 ms. They get start points 60, 220 and 380 and an end point of -1. The
	 * remaining event is left unscheduled.
	 */
	public void positionDynamicEvents() {
		if (!_currentUnit._positionedDynamicEvents) {
			if (_currentUnit.dynamicEvents().size() != 0) {
				int totalPossibleAdTime = duration()
						- (_currentUnit.midcontentAdMinimumInitialOffset * 1000)
						- (_currentUnit.midcontentAdMinimumFinalOffset * 1000);
				if (totalPossibleAdTime <= 0) {
					log("impossible to position any midcontent events");
					_currentUnit._positionedDynamicEvents = true;
				} else {
					int eventsToDistribute = _currentUnit.dynamicEvents()
							.size();
					int optimalSpacing = totalPossibleAdTime
							/ eventsToDistribute;
					while (optimalSpacing < _currentUnit.midcontentAdMinimumSpacing * 1000
							&& eventsToDistribute > 1) {
						eventsToDistribute--;
						optimalSpacing = totalPossibleAdTime
								/ eventsToDistribute;
					}

					if (eventsToDistribute != 0) {
						optimalSpacing /= 1000;
						log("final optimal spacing: " + optimalSpacing
								+ ". positioning " + eventsToDistribute
								+ " events");
						int currentOffset = _currentUnit.midcontentAdMinimumInitialOffset;
						for (APSMediaEvent event : _currentUnit
								.dynamicEvents()) {
							if (eventsToDistribute > 0) {
								event.setStartPoint(String.valueOf(currentOffset));
								event.setEndPoint("-1");
							} else {
								break;
							}
							event.dynamicPosition = false;
							_eventsToTrigger.add(event);
							currentOffset += optimalSpacing;
							eventsToDistribute--;
						}
						_currentUnit._positionedDynamicEvents = true;
					} else {
						log("impossible to position any midcontent events");
						_currentUnit._positionedDynamicEvents = true;
					}
				}
			}
		}
	}

	/**
	 * Failed preloads are dropped. A preload still running is given until second preloadPoint -
	 * preloadInterval + timeout, and never less than timeout: for 25, 5 and 10 that is 30. A
	 * preloaded event whose start has come is triggered on the UI thread.
	 */
	public void processPreloadedEvents(
			final int currentPlaybackTime) {
		for (final APSMediaEvent event : _preloadedEvents) {
			if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed) {
                // event didn't load at all
                _preloadedEvents.remove(event);
			} else if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading) {

                // event is loading, should we wait?
				long endPoint = event.preloadPoint - event.preloadInterval
						+ event.timeout;
				if (endPoint < event.timeout) {
					endPoint = event.timeout;
				}

				if (currentPlaybackTime >= endPoint) {
					_preloadedEvents.remove(event);
				}
			} else if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded) {

				if (currentPlaybackTime >= event.startPoint()) {
                    // event is loaded and ready to be triggered
					handler.post(new Runnable() {
						@Override
						public void run() {
							event.trigger();
							if (event instanceof APSMediaOverlay) {
								if (((APSMediaOverlay) event).metadata
										.get("skip_tracking") == null) {
									new APSUsageTracker()
											.execute(
													"overlays.",
													activity.getPackageName());
								}
								_overlaysDisplayed.add((APSMediaOverlay) event);
								updateDisplayedOverlays();
							}
						}
					});
					if (event.endPoint() != -1) {
						_triggeredEvents.add(event);
					}
				}
			}
		}
	}

	/**
	 * Every entry is cast to APSMediaOverlay, so only overlays may be put in the triggered list.
	 * While the end point has not passed and the event is not finished, its controller's update
	 * gets the duration and position in milliseconds. Afterwards it is unloaded and removed, and
	 * if repeatAfter is set a clone shifted by that interval is queued again.
	 */
	public void processTriggeredEvents(
			final int currentPlaybackTime) {
		for (Object eventObj : _triggeredEvents) {
			final APSMediaOverlay event = (APSMediaOverlay) eventObj;

			if (event.endPoint() >= currentPlaybackTime
					&& event.getState() != APSMediaEvent.APSMediaEventState.APSMediaEventStateFinished) {
				// event is still running, update its controller
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							Method m = event.controller.getClass().getMethod(
									"update", int.class, int.class);
							m.invoke(event.controller, duration(),
									currentPlaybackTime * 1000);
						} catch (Exception e) {
						}
					}
				});

			} else {
				event.onUnload();

				_triggeredEvents.remove(event);

				if (event.repeatAfter != -1) {
					APSMediaOverlay newEvent = event.cloneOverlay();
					newEvent.incrementStartAndEndPointsWithInterval(event.repeatAfter);
					_eventsToTrigger.add(newEvent);
				}

				if (_overlaysDisplayed.contains(event)) {
					_overlaysDisplayed.remove(event);
					updateDisplayedOverlays();
				}
			}
		}
	}

	/**
	 * Same controller update as in processTriggeredEvents, for a single overlay, run on the UI
	 * thread.
	 */
	public void updateOverlay(final APSMediaOverlay overlay,
			final int currentPlaybackTime) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = overlay.controller.getClass().getMethod(
							"update", int.class, int.class);
					m.invoke(overlay.controller, duration(),
							currentPlaybackTime * 1000);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * After a fullscreen or orientation change, visible overlays are laid out again and fully
	 * transparent ones are stopped; controllers without getAlpha are skipped.
	 */
	public void resetDisplayedOverlays() {
		for (APSMediaOverlay overlay : _overlaysDisplayed) {
			try {
				Method m = overlay.controller.getClass().getMethod("getAlpha");
				float alpha = (Float) m.invoke(overlay.controller);
				if (alpha != 0) {
					positionOverlay(overlay);
				} else {
					m = overlay.controller.getClass().getMethod("stop");
					m.invoke(overlay.controller);
				}
			} catch (Exception e) {
			}
		}
	}

    public void orientationWillChange() {
        resetDisplayedOverlays();
    }

    /**
     * Attaches only controllers whose views are not yet in the overlay container or _mainView. The
     * controls go into _mainView and all others into the container. The zero-to-zero animation
     * keeps the view invisible until the fade-in over fadeInDuration seconds replaces it. The
     * launch, impression and creativeView pings go out once at each attach, even when the
     * controller has no view.
     */
    public void updateDisplayedOverlays() {
		for (APSMediaOverlay overlay : _overlaysDisplayed) {
			try {
				Method m = overlay.controller.getClass()
						.getMethod("getView");
				View view = (View) m.invoke(overlay.controller);
				if (_overlayContainer.indexOfChild(view) == -1) {
					if (_mainView.indexOfChild(view) == -1) {
						if (view != null) {
							positionOverlay(overlay);
							AlphaAnimation fadeOutAnimation = new AlphaAnimation(
									0f, 0f);
							fadeOutAnimation.setDuration(100);
							fadeOutAnimation.setFillAfter(true);
							view.startAnimation(fadeOutAnimation);
							m = overlay.controller.getClass().getMethod(
									"addViewToContainer", ViewGroup.class);
							if (overlay.type.equals("controls")) {
								m.invoke(overlay.controller, _mainView);
							} else {
								m.invoke(overlay.controller, _overlayContainer);
							}
							AlphaAnimation fadeInAnimation = new AlphaAnimation(
									0, 1);
							fadeInAnimation
									.setDuration((int) (overlay.fadeInDuration * 1000));
							fadeInAnimation.setFillAfter(true);
							view.startAnimation(fadeInAnimation);

						}
						trackforEvent(
								overlay.trackingURLs
										.get("launch"),
								"launch for non-linear",
								APSMediaTrackingEvents.MediaEventType.LAUNCH

						);
						trackforEvent(
								overlay.trackingURLs
										.get("impression"),
								"impression for ad",
								APSMediaTrackingEvents.MediaEventType.IMPRESSION

						);
						trackforEvent(
								overlay.trackingURLs
										.get("creativeView"),
								"creativeView for non-linear",
								APSMediaTrackingEvents.MediaEventType.CREATIVE_VIEW

						);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sizes and places an overlay view in the player's coordinates. "50%" of width takes half of
	 * VPUtilities.getWidth(), "1.5h" makes the width 1.5 times the final height, and "0.5w" makes
	 * the height half the width. Plain numbers are used as they are, and all values pass through
	 * VPUtilities.iPhoneXToAndroid or iPhoneYToAndroid. Any parse or reflection failure is
	 * swallowed, and the view keeps its old layout.
	 */
	public void positionOverlay(APSMediaOverlay overlay) {
		try {
			Method m = overlay.controller.getClass().getMethod("getView");
			View view = (View) m.invoke(overlay.controller);
			int calculatedWidth = 0;
			float calculatedAspectRatio = -1;
			if (overlay.width.contains("%")) {
				calculatedWidth = (int) Float.parseFloat(overlay.width.replace(
						"%", "")) * VPUtilities.getWidth() / 100;
			} else if (overlay.width.contains("h")) {
				calculatedAspectRatio = Float.parseFloat(overlay.width.replace(
						"h", ""));
			} else {
				calculatedWidth = Integer.parseInt(overlay.width);
			}
			int calculatedHeight = 0;

			if (overlay.height.contains("%")) {
				calculatedHeight = (int) Float.parseFloat(overlay.height
						.replace("%", "")) * VPUtilities.getHeight() / 100;
			} else if (overlay.height.contains("w")) {
				calculatedHeight = (int) Math.floor(calculatedWidth
						* Float.parseFloat(overlay.height.replace("w", "")));
			} else {
				calculatedHeight = Integer.parseInt(overlay.height);
			}

			if (calculatedAspectRatio > 0) {
				calculatedWidth = (int) Math.floor(calculatedHeight
						* calculatedAspectRatio);
			}

			float calculatedOffsetY = 0;
			if (overlay.absoluteOffsetY != null) {
				if (overlay.absoluteOffsetY.contains("%")) {
					calculatedOffsetY = VPUtilities.getHeight()
							* Float.parseFloat(overlay.absoluteOffsetY.replace(
									"%", "")) / 100;
				} else {
					calculatedOffsetY = Float
							.parseFloat(overlay.absoluteOffsetY);
				}
			}

			float calculatedOffsetX = 0;
			if (overlay.absoluteOffsetX != null) {
				if (overlay.absoluteOffsetX.contains("%")) {
					calculatedOffsetX = VPUtilities.getWidth()
							* Float.parseFloat(overlay.absoluteOffsetX.replace(
									"%", "")) / 100;
				} else if (overlay.absoluteOffsetX.contains("h")) {
					calculatedOffsetX = (int) Math.floor(calculatedHeight
							* Float.parseFloat(overlay.absoluteOffsetX
									.replace("h", "")));
				} else {
					calculatedOffsetX = Float
							.parseFloat(overlay.absoluteOffsetX);
				}
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					VPUtilities.iPhoneXToAndroid(calculatedWidth),
					VPUtilities.iPhoneYToAndroid(calculatedHeight));

			// Positions not listed fill the parent. The top and left margins set after the switch
			// apply to every position, and Bottom also gets the Y offset as its bottom margin.
			switch (overlay.position) {
			case kAPSMediaOverlayPositionBottomLeft:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case kAPSMediaOverlayPositionBottomRight:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case kAPSMediaOverlayPositionTopLeft:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case kAPSMediaOverlayPositionTopRight:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case kAPSMediaOverlayPositionTop:
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case kAPSMediaOverlayPositionBottom:
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.bottomMargin = VPUtilities
						.iPhoneYToAndroid((int) calculatedOffsetY);
				break;
			default:
				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				break;
			}
			params.topMargin = VPUtilities.iPhoneYToAndroid((int) calculatedOffsetY);
			params.leftMargin = VPUtilities.iPhoneXToAndroid((int) calculatedOffsetX);
			// For the controls, the overlay container is placed below or above the controls view,
			// so that other overlays do not cover the controls.
			if(overlay.controller instanceof APSMediaPlayerControlsOverlayController){
				RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if(_currentUnit.controlsDisplay == APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayTop){
					containerParams.addRule(RelativeLayout.BELOW, R.id.controlsoverlay);
				}
				else if(_currentUnit.controlsDisplay == APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayBottom){
					containerParams.addRule(RelativeLayout.ABOVE, R.id.controlsoverlay);
				}
				_overlayContainer.setLayoutParams(containerParams);
			}
			view.setLayoutParams(params);
		} catch (Exception e) {
		}
	}

	/**
	 * Merges URLs under a key and creates the list if needed: key "50" holding [a] plus [b] gives
	 * [a, b].
	 */
	public void appendDataToArray(Map<String, ArrayList<String>> map,
			String key, ArrayList<String> data) {
		ArrayList<String> values = map.get(key);
		if (values == null) {
			values = new ArrayList<String>();
		}
		values.addAll(data);
		map.put(key, values);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		log("video size changed. width: " + width + " height: " + height);
		// A width or height of 0 is ignored, which leaves the size flag false.
		if (width == 0 || height == 0) {

		} else {
			_videoWidth = width;
			_videoHeight = height;
			computeSurfaceSize();
			mIsVideoSizeKnown = true;
			// Covers a size that arrives after preparation: playback starts then, unless it is
			// paused.
			if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && !_paused) {
				startVideoPlayback();
			}
		}
	}

	/**
	 * Fits the video inside the player box without cropping. With MATCH_PARENT on both sides, the
	 * box is the screen from VPUtilities. A 1920x1080 video (1.78) in a 1080x1920 box (0.56) is
	 * limited by width and becomes 1080x607. The fitted size replaces _videoWidth and
	 * _videoHeight, so later calls start from it.
	 */
	public void computeSurfaceSize() {
		if (_videoHeight == 0 || _videoWidth == 0) {
			return;
		}
		int width = _mainView.getLayoutParams().width;
		int height = _mainView.getLayoutParams().height;
		int surfaceWidth = width;
		int surfaceHeight = height;
		if(width == ViewGroup.LayoutParams.MATCH_PARENT && height == ViewGroup.LayoutParams.MATCH_PARENT){
			width = VPUtilities.getWidth();
			height = VPUtilities.getHeight();
		}
		float vidProportion = (float) _videoWidth / _videoHeight;
		float surfaceProportion = (float) width / height;

		if (vidProportion > surfaceProportion) {
			surfaceWidth = width;
			surfaceHeight = (int) (width / vidProportion);
		} else {
			surfaceWidth = (int) (height * vidProportion);
			surfaceHeight = height;
		}

		_videoWidth = surfaceWidth;
		_videoHeight = surfaceHeight;

		surfaceHolder.setSizeFromLayout();

		RelativeLayout.LayoutParams slp = new RelativeLayout.LayoutParams(
				surfaceWidth, surfaceHeight);
		slp.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(slp);
	}

	/**
	 * Resets the per-unit readiness flags and the video size that loadStatePlayable and
	 * onVideoSizeChanged check.
	 */
	private void doCleanUp() {
		_videoWidth = 0;
		_videoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * Posted so it can be called from the timer thread or a MediaPlayer callback; the same holds
	 * for hideHud.
	 */
	public void showHud() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				hudlessLoadImageView.setVisibility(View.VISIBLE);

			}
		});
	}

	public void hideHud() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				hudlessLoadImageView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * True makes the surface background transparent so video frames show; false paints it black
	 * over the last frame.
	 */
	public void clearSurfaceView(final boolean clear) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (surfaceView != null) {
					surfaceView
							.setBackgroundColor(clear ? Color.TRANSPARENT
									: Color.BLACK);
				}
			}
		});
	}

	/**
	 * A substring test, so "m3u8" anywhere in the URL, the query included, counts as streaming.
	 */
	public boolean isStreamingUrl(String url) {
		return url.contains("m3u8");
	}

	///////// simple api

	public void setYouTubeApiKey(String apiKey) {
		youtubeApiKey = apiKey;
	}

	public String getYoutubeApiKey() {
		return youtubeApiKey;
	}

	public void addTrackingEventListener(
			APSMediaPlayerTrackingEventListener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	public void removeTrackingEventListener(
			APSMediaPlayerTrackingEventListener listener) {
		eventListeners.remove(listener);
	}

	public void removeAllTrackingEventListeners() {
		// Replaces the list instead of clearing it, so a loop in emitEvent that is already running
		// goes on over the old list.
		eventListeners = new ArrayList<APSMediaPlayerTrackingEventListener>();
	}

	public RelativeLayout getMainView() {
		return _mainView;
	}

	public RelativeLayout getOverlayContainer() {
		return _overlayContainer;
	}

	/**
	 * Calls the listeners on the calling thread, which for clock ticks is the timer thread. A null
	 * info is passed on as it is, without urls or description.
	 */
	public void emitEvent(ArrayList<String> urls, String name,
			APSMediaTrackingEvents.MediaEventType eventType, Bundle info) {
		if (info != null) {
			info.putSerializable("urls", urls);
			info.putString("description", name);
		}
		for (APSMediaPlayerTrackingEventListener listener : eventListeners) {
			listener.onTrackingEventReceived(eventType, info);
		}
	}

	@Override
	public void onEventStateChanged(final APSMediaEvent event,
			APSMediaEvent.APSMediaEventState newState) {
		if (event.getState() != APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded) {
			if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded) {
				event.unregisterEventStateListener(this);
				event.unregisterEventTimeoutListener(this);

				handler.post(new Runnable() {
					@Override
					public void run() {
						event.trigger();
					}
				});
			} else if ((event.getState() != APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading)) {
				event.unregisterEventStateListener(this);
				event.unregisterEventTimeoutListener(this);

				handler.post(new Runnable() {
					@Override
					public void run() {
						processQueue();
					}
				});

			}
		}
	}

	@Override
	public void onEventTimeout(APSMediaEvent event) {
		if (event.getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloading) {
			event.unregisterEventStateListener(this);
			event.unregisterEventTimeoutListener(this);
			event.updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed);

			handler.post(new Runnable() {
				@Override
				public void run() {
					processQueue();
				}
			});

		}
	}

	public boolean isMediaUnit(Object object) {
		return object instanceof APSMediaUnit;
	}

	public boolean isMediaEvent(Object object) {
		return object instanceof APSMediaEvent;
	}

	/**
	 * Works only after at least one replayable unit has been taken. It removes the item just
	 * before the index and inserts the new units at that position.
	 */
	public void replaceCurrentUnitWithUnits(ArrayList<APSMediaUnit> units) {
		if (_nextPlaylistIndex > 0) {
			_mediaUnits.remove(--_nextPlaylistIndex);
			insertMediaUnits(units);
		}
	}

	/**
	 * Inserts at the next index, keeping the given order, so the units play next; a unit with
	 * neither a non-empty URL nor tracking URLs is dropped.
	 */
	public void insertMediaUnits(ArrayList<APSMediaUnit> units) {
		int index = _nextPlaylistIndex;
		for (APSMediaUnit unit : units) {
			if ((unit.url != null && !unit.url.equals(""))
					|| (unit.trackingURLs != null && unit.trackingURLs.keySet()
							.size() > 0)) {
				_mediaUnits.add(index, unit);
				index++;
			}

		}
	}

	/**
	 * Replaces the playlist and starts again at the top, but does not start processing;
	 * playMediaUnits does that.
	 */
	public void setMediaUnits(ArrayList<APSMediaEvent> units) {
		_mediaUnits.clear();
		_nextPlaylistIndex = 0;
		if (units != null) {
			_mediaUnits.addAll(units);
		}
	}

	/**
	 * If the duration is known, the overlays are adjusted here; they reach _eventsToTrigger at the
	 * next timer tick.
	 */
	public void addOverlays(ArrayList<APSMediaOverlay> overlays) {
		if (_durationAvailable) {
			for (APSMediaOverlay overlay : overlays) {
				// durations are handed over in seconds, as in durationAvailable
				overlay.adjustRelativeToDuration(duration() / 1000);
			}
		}
		_eventsToInsert.addAll(overlays);
	}

	/**
	 * Takes effect only for a surface built by a later init.
	 */
	public void setSecureSurfaceView(boolean is_secure) {
		this.secureSurfaceView = is_secure;
	}
}
