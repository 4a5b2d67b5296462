/*
 * Shows a dialog for controlling audio playback: the current track's image and texts, a play/stop
 * button, a seek bar and the playlist, all read from and sent to the shared
 * GlobalSettings.mediaController. onCreate inflates the layout and styles the views. It sizes them
 * by GlobalSettings.ratioForImages, with separate phone and tablet values, and fills the list from
 * each playlist entry's "n" and "d" values. It then syncs the button, texts and seek bar with the
 * controller's current state. Seeking is enabled by isSeekable, which starts an AudioManagerThread
 * bound to the seek bar. Both ways of closing, the close button and the back key, interrupt that
 * thread, cancel the dialog and clear GlobalSettings.audioManager.
 */
package com.minevel.Utilities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.android.backport.seekbarwidget.SeekBarBackport;
import com.minevel.Dolphin.R;
import com.minevel.GenericViews.GenericViewController;
import com.minevel.Main.GlobalSettings;
import com.minevel.ViewsCustomFont.TextViewCustomFont;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class AudioManager extends Dialog implements SeekBar.OnSeekBarChangeListener{

	private 		Context context;
	private 		RelativeLayout mainLayout;
	private 		RelativeLayout topLayout;
	private 		LinearLayout firstLayout;
	private 		RelativeLayout playlistTitleLayout;

	private 		ListView playList;
	private 		RoundedImageView image;
	private 		TextViewCustomFont artist;
	private 		TextViewCustomFont song;
	private 		RoundedImageView closeButton;
	
	/**
	 * The thread is non-null only from an isSeekable call with a non-zero duration until a close
	 * or a zero-duration call.
	 */
	SeekBarBackport seekBar;
	AudioManagerThread seekBarThread;
	private 		RoundedImageView controlButton;

	private 		LayoutInflater mInflater;
	/**
	 * One display label per playlist entry, in the same order, so a list position is also a
	 * playlist index for playSong and currentPosition.
	 */
	private 		ArrayList<String> items;
	ArrayAdapter<String> playListAdapter;

	public AudioManager(Context icontext)
	{
		// R.style.AudioManager supplies the dialog's theme; the context is kept for inflating list
		// rows and building the adapter.
		super(icontext, R.style.AudioManager);
		context = icontext;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiomanagerdialog);
		
		UtilitiesClass.statusBar(this,GlobalSettings.statusBar); 

		mainLayout = (RelativeLayout)findViewById(R.id.AudioLayout);
		firstLayout = (LinearLayout)findViewById(R.id.FirstLayout);
		topLayout = (RelativeLayout)findViewById(R.id.TopLayout);
		
		image = (RoundedImageView)findViewById(R.id.AlbumImage);
		artist = (TextViewCustomFont)findViewById(R.id.AudioManagerArtist);
		song = (TextViewCustomFont)findViewById(R.id.AudioManagerSong);
		closeButton = (RoundedImageView)findViewById(R.id.CloseButton);

		controlButton = (RoundedImageView)findViewById(R.id.ControlButton);
		seekBar = (SeekBarBackport)findViewById(R.id.SeekBar);

		seekBar.setOnSeekBarChangeListener(this); 	

		playlistTitleLayout = (RelativeLayout)findViewById(R.id.PlaylistTitleLayout);
		playList = (ListView)findViewById(R.id.Playlist);

		ShapeDrawable sd2 = new ShapeDrawable(new RectShape());
		// Alpha 230 of 255 leaves the panel slightly translucent, and the corner path effect
		// rounds the rectangle's corners with radius 10.
		sd2.setAlpha(230);
		sd2.getPaint().setColor(GlobalSettings.mppc);
		sd2.getPaint().setPathEffect(new CornerPathEffect(10));
		// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
		// deprecated setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
			firstLayout.setBackgroundDrawable(sd2);
		else
			firstLayout.setBackground(sd2);

		// On tablets resizeFit first turns the window into a centred square; phones keep the
		// theme's window size.
		resizeFit();
		
		// Sizes are design units times ratioForImages, cast down to whole pixels, e.g. a ratio of
		// 1.5 gives a phone top bar of 90 pixels and a tablet one of 75.
		if (GlobalSettings.deviceIsTablet == false)
		{
			topLayout.getLayoutParams().height = (int) (60 * GlobalSettings.ratioForImages);
			image.getLayoutParams().width = (int) (60 * GlobalSettings.ratioForImages);
			image.getLayoutParams().height   = (int) (60 * GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().width = (int) (40 * GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().height   = (int) (40 * GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().width = (int) (30 * GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().height   = (int) (30 * GlobalSettings.ratioForImages);
			seekBar.getLayoutParams().height = (int) (30.0F * GlobalSettings.ratioForImages);
			playlistTitleLayout.getLayoutParams().height = (int) (30.0F * GlobalSettings.ratioForImages);
		}
		else
		{
			topLayout.getLayoutParams().height = (int) (50 * GlobalSettings.ratioForImages);
			image.getLayoutParams().width = (int) (80.0F * GlobalSettings.ratioForImages);
			image.getLayoutParams().height   = (int) (80.0F * GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().width = (int) (40 * GlobalSettings.ratioForImages);
			closeButton.getLayoutParams().height   = (int) (40 * GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().width = (int) (30 * GlobalSettings.ratioForImages);
			controlButton.getLayoutParams().height   = (int) (30 * GlobalSettings.ratioForImages);
			seekBar.getLayoutParams().height = (int) (18.0F * GlobalSettings.ratioForImages);
			playlistTitleLayout.getLayoutParams().height = (int) (30.0F * GlobalSettings.ratioForImages);
		}
		
		ShapeDrawable sd = new ShapeDrawable(new RectShape());
		sd.setAlpha(230);
		sd.getPaint().setColor(GlobalSettings.mpc);
		sd.getPaint().setPathEffect(new CornerPathEffect(10));
		// The inset draws the translucent background 10 pixels in from every edge of mainLayout.
		InsetDrawable inset_background = new InsetDrawable(sd, 10);
		mainLayout.setBackgroundDrawable(inset_background);

		// Works from raw touches: down swaps in the pressed image, and up restores the image and
		// closes. Returning true for every event keeps the following events, including the up,
		// coming to this listener.
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{

				case MotionEvent.ACTION_DOWN:
					closeButton.setImageResource(R.drawable.close_touch);
					break;
				case MotionEvent.ACTION_UP:
					{
						v.performClick();
						
						closeButton.setImageResource(R.drawable.close_button);
						// Stopping the seek bar thread before cancel keeps it from running on
						// behind a dismissed dialog.
						if (seekBarThread != null) 
						{
							seekBarThread.interrupt();
							seekBarThread = null;
						}
						cancel();
						GlobalSettings.audioManager = null;
						break;
					}
				}	
				return true;
			}
		});

		// The button starts on the loading animation until updateControlState sets another image.
		showLoading();
		
		controlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While playing or loading, a tap shows the play image and toggles playback. In
				// other states it toggles only when currentPosition is not -1, so with no selected
				// track the tap does nothing.
				if (GlobalSettings.mediaController.mState == MusicService.State.Playing || GlobalSettings.mediaController.mState == MusicService.State.Loading) {
					controlButton.setImageResource(R.drawable.playbutton);
					GlobalSettings.mediaController.togglePlay();
				}
				else {
					if (GlobalSettings.mediaController.currentPosition != -1) {
						controlButton.setImageResource(R.drawable.stopbutton);
						GlobalSettings.mediaController.togglePlay();
					}
				}
			}

		});

		// Half-transparent white (alpha 0x80) behind the playlist title.
		final ShapeDrawable background_fill = new ShapeDrawable(new RectShape());
		background_fill.getPaint().setColor(0x80ffffff);
		background_fill.getPaint().setPathEffect(new CornerPathEffect(10));
		playlistTitleLayout.setBackgroundDrawable(background_fill);

		final ShapeDrawable background = new ShapeDrawable(new RectShape());
		background.getPaint().setColor(0xffcccccc);
		background.getPaint().setPathEffect(new CornerPathEffect(10));
        final ShapeDrawable prep_progress_fill = new ShapeDrawable(new RectShape());
        prep_progress_fill.getPaint().setColor(0xff888888);
        prep_progress_fill.getPaint().setPathEffect(new CornerPathEffect(10));
        // The gray layer is the track. The ClipDrawable above it shows the darker fill from the
        // left edge up to the share set by the seek bar through its level, e.g. half the width at
        // half the maximum.
        ClipDrawable progress_fill = 
            new ClipDrawable(prep_progress_fill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        final Drawable progressDrawable = new LayerDrawable(new Drawable[]
                                      { background, progress_fill});
		seekBar.setProgressDrawable(progressDrawable);
		
		// Round translucent thumb, 26 units on phones and 15 on tablets, scaled like the other
		// sizes.
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setStroke(1, Color.GRAY); 
		d.setColor(Color.LTGRAY);
		d.setAlpha(230);
		if (GlobalSettings.deviceIsTablet == false) d.setSize((int) (26 * GlobalSettings.ratioForImages),(int) (26 * GlobalSettings.ratioForImages));
		else 										d.setSize((int) (15 * GlobalSettings.ratioForImages),(int) (15 * GlobalSettings.ratioForImages));
		seekBar.setThumb(d);

		mInflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		// Label rule: the "n" value, plus " - " and the "d" value when that is not empty. E.g. n
		// "Intro" and d "Live" give "Intro - Live", while an empty d gives just "Intro".
		items = new ArrayList<String>();
		for (int i=0; i < GlobalSettings.mediaController.playlist.size(); i++) 
		{
			HashMap <String,Object> playlist_selection = GlobalSettings.mediaController.playlist.get(i);
			String str = GenericViewController.getVarValueString(playlist_selection,playlist_selection,"n","");
			String description = GenericViewController.getVarValueString(playlist_selection,playlist_selection,"d","");
			if (description.equals("") == false)
				str = str + " - " + description;
			items.add(str);
		}
		playList.setFocusable(true);
		playList.setBackgroundColor(Color.TRANSPARENT);
		playList.setCacheColorHint(Color.TRANSPARENT); 
		playList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // One light gray shape serves as both the 1-pixel divider and the row selector.
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(0xffcccccc);
        playList.setDivider(shape);
        playList.setSelector(shape);
        playList.setDividerHeight(1);
		// New rows are inflated from mediaplayerlistitem with their text view kept as the view's
		// tag, so a recycled row skips findViewById.
		playListAdapter = new ArrayAdapter<String>(context,R.layout.mediaplayerlistitem,items) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent)
			{
				TextViewCustomFont textView = null;

				// We "redraw" only the visible rows. Views for non-visible rows are reused.
				// We assign the non-shared views as tags
				if (convertView == null) 
				{
					final View view  = mInflater.inflate(R.layout.mediaplayerlistitem, null);			
					textView = (TextViewCustomFont)view.findViewById(R.id.PlaylistItem);
					view.setTag(textView);
				}
				else
				{
					textView = (TextViewCustomFont)convertView.getTag();
				}
				// The position is stored under the R.id.text key, which leaves the plain tag
				// holding the text view.
				textView.setTag(R.id.text,position);
				textView.setCustomText(items.get(position));
				// Both branches set a colour because a recycled row keeps the background of the
				// position it showed before; only the row at currentPosition is light gray.
				if (position == GlobalSettings.mediaController.currentPosition)
					textView.setBackgroundColor(Color.LTGRAY);
				else
					textView.setBackgroundColor(Color.TRANSPARENT);
					
				return textView;
			}
		};
		playList.setAdapter(playListAdapter);

		// List positions equal playlist indexes, so the tapped position goes straight to playSong;
		// notifyDataSetChanged asks the list to rebind its rows so the highlight can move.
		playList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				playListAdapter.notifyDataSetChanged();
				GlobalSettings.mediaController.playSong(position);
			}
		});

		// Syncs with a track that is already loading, playing or paused when the dialog opens. In
		// any other state the texts, seek bar and button keep their initial look.
		if (GlobalSettings.mediaController.mState == MusicService.State.Loading || GlobalSettings.mediaController.mState == MusicService.State.Playing || GlobalSettings.mediaController.mState == MusicService.State.Paused) 
		{
			// Clamps an out-of-range position to the first entry, e.g. position 5 with 3 entries
			// becomes 0. An empty playlist is left alone and no track is shown.
			if (GlobalSettings.mediaController.currentPosition >= GlobalSettings.mediaController.playlist.size() && GlobalSettings.mediaController.playlist.size() > 0)
				GlobalSettings.mediaController.currentPosition = 0;
			
			if (GlobalSettings.mediaController.playlist.size() > 0)
			{
				HashMap <String,Object> playlist_selection = GlobalSettings.mediaController.playlist.get(GlobalSettings.mediaController.currentPosition);
				// Entry keys "i", "n" and "d" become the image URL, the song text and the artist
				// text.
				setArtistSong(GenericViewController.getVarValueString(playlist_selection,playlist_selection,"i",""),GenericViewController.getVarValueString(playlist_selection,playlist_selection,"n",""),GenericViewController.getVarValueString(playlist_selection,playlist_selection,"d",""));
			}		
			updateControlState();
			// While loading, the seek bar stays disabled. Otherwise a non-zero duration sets the
			// maximum and the player's current position before isSeekable enables seeking.
			if (GlobalSettings.mediaController.mState != MusicService.State.Loading) {
	 			if (GlobalSettings.mediaController.duration != 0) 
				{
					seekBar.setMax(GlobalSettings.mediaController.duration);
					seekBar.setProgress(GlobalSettings.mediaController.mMediaPlayer.getCurrentPosition());
					isSeekable(GlobalSettings.mediaController.mMediaPlayer.getDuration());
				}
			}
		}
	}

	/**
	 * Clears the old bitmap first so the previous image is not shown while the new one loads. It
	 * then asks the ImageManager singleton to load imageS into the album view, with AlbumLayout as
	 * the request's background layout.
	 */
	public void setArtistSong(String imageS , String songS , String artistS) 
	{
		image.setImageBitmap(null);
		ImageManager.ImageRequest imgreq = new ImageManager.ImageRequest();
		imgreq.url = imageS;
		imgreq.activity = false;
		imgreq.fadein = false;
		imgreq.contentMode = "aft";
		imgreq.backgroundLayout = (RelativeLayout)findViewById(R.id.AlbumLayout);
		imgreq.imageView = image;
		ImageManager.getInstance().getImage(imgreq);

		song.setCustomText(songS);
		artist.setCustomText(artistS);
	}

	/**
	 * Sets the button image for the controller's state and leaves it unchanged in other states.
	 * The seek bar always ends disabled and visible, so callers enable it afterwards through
	 * isSeekable, as onCreate does.
	 */
	public void updateControlState() 
	{
		if (GlobalSettings.mediaController.mState == MusicService.State.Loading)
		{
			showLoading();
		}
		else if (GlobalSettings.mediaController.mState == MusicService.State.Playing) 
			controlButton.setImageResource(R.drawable.stopbutton);
		else if (GlobalSettings.mediaController.mState == MusicService.State.Paused || GlobalSettings.mediaController.mState == MusicService.State.Stopped)
			controlButton.setImageResource(R.drawable.playbutton);
		
		seekBar.setEnabled(false);
		seekBar.setVisibility(View.VISIBLE);
	}

	/**
	 * A non-zero duration enables the bar and starts a new AudioManagerThread on it. A zero
	 * duration disables the bar and interrupts and drops any running thread.
	 */
	public void isSeekable(int duration) 
	{
		if (duration != 0) 
		{
			seekBar.setEnabled(true);
			seekBarThread = new AudioManagerThread(seekBar);
			seekBarThread.start();
		}
		else 
		{
			seekBar.setEnabled(false);
			if (seekBarThread != null) 
			{
				seekBarThread.interrupt();
				seekBarThread = null;
			}
		}
	}

	/**
	 * The back key closes the dialog the same way as the close button and is consumed; every other
	 * key goes to Dialog's default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		{
			if (seekBarThread != null) 
			{
				seekBarThread.interrupt();
				seekBarThread = null;
			}
			cancel();
			GlobalSettings.audioManager = null;
		}
		else 
			return super.onKeyUp(keyCode, event);
		return true;
	}

	/**
	 * Only drags by the user become seeks. setProgress calls made by code, such as the one in
	 * onCreate, also arrive here with fromUser false and are ignored, so they do not seek again.
	 */
	public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
		if (fromUser) 
		{
			GlobalSettings.mediaController.seekMusicTo(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	public void onStopTrackingTouch(SeekBar seekbar) {
	}	

	/**
	 * On tablets the window becomes a square half the longer screen side, centred by explicit
	 * offsets. E.g. 1280x800 gives 640x640 at x 320, y 80, and 800x1280 gives 640x640 at x 80, y
	 * 320. Phones are left unchanged.
	 */
	public void resizeFit() 
	{
		if (GlobalSettings.deviceIsTablet)
		{
			
			int width = UtilitiesClass.getWidth();
			int height = UtilitiesClass.getHeight();
			
	    	WindowManager.LayoutParams WMLP = getWindow().getAttributes();
	
	    	if (height < width)
	    	{
				WMLP.width = width / 2;
				WMLP.height = width / 2;
				WMLP.x = (width - WMLP.width) / 2;
				WMLP.y = (height - WMLP.height) / 2;
    		}
    		else
    		{
				WMLP.width = height / 2;
				WMLP.height = height / 2;
				WMLP.x = (width - WMLP.width) / 2;
				WMLP.y = (height - WMLP.height) / 2;
    		}
	    	
			// With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which
			// the centring math above relies on.
			WMLP.gravity = Gravity.LEFT | Gravity.TOP;
	    	getWindow().setAttributes(WMLP);
		}
    }	
	
	/**
	 * The animation is started in a posted runnable, after the new drawable is set and the current
	 * pass finishes, and only while the button still shows it: updateControlState may have set the
	 * play or stop image by then.
	 */
	public void showLoading()
	{
		controlButton.setScaleTypeForResources();
		controlButton.setImageResource(R.drawable.loading);
		controlButton.post(new Runnable() {
			public void run() {
				// The loading image resource is an AnimationDrawable.
				if (!(controlButton.getDrawable() instanceof AnimationDrawable))
					return;
				AnimationDrawable frameAnimation = (AnimationDrawable)controlButton.getDrawable();
    
				// Start the animation (looped playback by default).
				frameAnimation.start();
			}
		});
	}
}
