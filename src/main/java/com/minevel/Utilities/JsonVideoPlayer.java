/*
 * Plays media full screen from the "url" intent extra through the shared APSMediaPlayer instance.
 * onCreate builds the media units from that URL, prepares and sizes the player, moves the player's
 * view into a black centred layout and starts playback. onPause pauses, onStop finishes, and
 * configuration changes resize the player to the screen.
 */
package com.minevel.Utilities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.minevel.Main.GlobalSettings;
import com.minevel.media.APSMediaBuilder;
import com.minevel.media.APSMediaPlayer;
import com.minevel.utilities.VPUtilities;
import com.minevel.utilities.VasUnitManager;

import java.net.MalformedURLException;
import java.net.URL;

public class JsonVideoPlayer extends FragmentActivity 
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		UtilitiesClass.statusBar(this,false);
		
		APSMediaBuilder builder = new APSMediaBuilder();
		try 
		{
			// A malformed or missing url is caught and ignored, and playback then starts with
			// whatever units the builder holds.
			URL url = new URL(getIntent().getStringExtra("url"));	
	        builder.configureFromURL(url);
		} 
		catch (MalformedURLException e) 
		{}
		
		APSMediaPlayer.getInstance().init(this,GlobalSettings.statusBar);
		APSMediaPlayer.getInstance().setSize(VPUtilities.getWidth(),VPUtilities.getHeight());
		APSMediaPlayer.getInstance().registerAdapterInGroup(VasUnitManager.getInstance(), "com.minevel.mp.drm");
		
		RelativeLayout backgroundLayout = new RelativeLayout(this);
		backgroundLayout.setGravity(Gravity.CENTER);
		backgroundLayout.setBackgroundColor(Color.BLACK);
		
        // The player's view is one shared instance and may still be attached to an earlier layout.
        // A view can have only one parent, so addView would fail without detaching it first.
        if (APSMediaPlayer.getInstance().viewController().getParent() != null)
            ((ViewGroup) APSMediaPlayer.getInstance().viewController().getParent()).removeView(APSMediaPlayer.getInstance().viewController());
		backgroundLayout.addView(APSMediaPlayer.getInstance().viewController());

		this.setContentView(backgroundLayout);
		
		APSMediaPlayer.getInstance().playMediaUnits(builder.mediaUnits());
	}
 
	@Override
	protected void onPause()
	{
		super.onPause();
		 if (APSMediaPlayer.getInstance() != null)
			 APSMediaPlayer.getInstance().pause();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		APSMediaPlayer.getInstance().finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// The screen size is read again after the change, and the surface is recomputed from it
		// before the player is told the orientation changes.
		APSMediaPlayer.getInstance().setSize(VPUtilities.getWidth(),VPUtilities.getHeight());
		APSMediaPlayer.getInstance().computeSurfaceSize();
		APSMediaPlayer.getInstance().orientationWillChange();
	}

}
