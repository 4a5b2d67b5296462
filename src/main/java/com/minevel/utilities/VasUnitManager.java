package com.minevel.utilities;

import com.minevel.hub.KRAdapter;
import com.minevel.media.APSMediaPlayer;
import com.minevel.media.events.APSMediaUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class VasUnitManager implements KRAdapter, UnitManager {

    public static String TAG = "VasManager";
    public static String DRM_PLUGIN_TYPE = "p7s1vas";
    private static VasUnitManager instance;
    /**
     * Static guard, so further start calls are ignored until end resets it; a failed lookup ends
     * the unit, which resets it.
     */
    private static boolean started = false;

    public static VasUnitManager getInstance() {
        if (instance == null) {
            instance = new VasUnitManager();
        }
        return instance;
    }

    @Override
    public String type() {
        return DRM_PLUGIN_TYPE;
    }

    @Override
    public void start(APSMediaUnit item) {
    	
        if (!started) {
            started = true;
            final String clipId = item.url.split("://")[1];
    		new VasApiCall(clipId) {
				
				@Override
				public void failure(RetrofitError err) {
					APSMediaPlayer.getInstance().log("VAS call failed");
					// The unit, unless it has ended meanwhile, ends as a playback error would
					if (started) {
						APSMediaPlayer.getInstance().hideHud();
						APSMediaPlayer.getInstance().unitFinished(APSMediaPlayer.MPMovieFinishReason.MPMovieFinishReasonPlaybackError);
					}
				}
				
				@Override
				public void success(String url, Response vas3Rsp) {

					APSMediaPlayer.getInstance().log("VAS call succeeded");
					
					APSMediaPlayer.getInstance().hideHud();
					APSMediaPlayer.getInstance().playVideo(url);

					
				}
			};
            
        }
    }
    @Override
    public void end() {
        started = false;
    }



}
