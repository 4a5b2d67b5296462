/*
 * Resolves a clip id to a playable video URL through three chained asynchronous Retrofit requests,
 * started as soon as an object is constructed. The first request lists the clip's sources, and
 * chooseSourceId picks one. The second request is signed with a client id hashed from the fixed
 * arguments and the clip id, and returns a server id. The third is signed with a hash that also
 * covers the server and source ids, and returns source URLs. The first URL reaches the subclass
 * through success; every error, empty answer or missing source goes to failure.
 */
package com.minevel.utilities;

import android.util.Log;
import android.util.SparseArray;

import com.minevel.media.APSMediaPlayer;
import com.minevel.vastplayer.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public abstract class VasApiCall extends SuccessCallback<String> {
    /**
     * Source ids that chooseSourceId knows; SOURCE_HLS is preferred over SOURCE_PROGRESSIVE.
     */
    private static final int SOURCE_PROGRESSIVE = 4;
    private static final int SOURCE_HLS = 6;

	public static final String ARG_CLIENT_LOCATION = "http%3A%2F%2Fwww.videoportal.example%2Ftv%2Fsample-series%2Fvideo%2Fsample-episode";
	public static final String ARG_CLIENT_NAME = "YOUR_CLIENT_NAME";
	public static final String ARG_ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";
	public static final String SALT = "YOUR_SALT_PLACEHOLDER";
	/**
	 * First two characters of SALT, placed in front of both hashed client ids; substring throws if
	 * SALT has fewer than two characters.
	 */
	public static final String SALT_PREFIX = SALT.substring(0,2);
	public static final String API_URL = "https://api.video-service.example/vas/live/v2";
	public static final String DEBUG_TAG = "VasUnitManager";
    public static final boolean DEBUG_MODE = false;
	
    public static class Vas1Source {
		public int id;
		public String mimetype;
		public String protocol;
	}

	public static class Vas1Answer {
        public String id;
		public float duration;
		public List<Vas1Source> sources;
		public boolean is_protected;
	}

	public static class Vas2Answer {
		public String server_id;
	}

	public static class Vas3Source {
		public String url;
		public int bitrate;
		public String protocol;
		public String mimetype;
		public String cdn;
	}

	public static class Vas3Answer {
		public int status_code;
		public List<Vas3Source> sources;
	}
	
	private static final SparseArray<String> SOURCE_NAME;
	private interface VasInterface {
		@GET("/videos")
		public void getVas1(
				@Query("client_location") String clientLocation,
				@Query("access_token") String accessToken,
				@Query("client_name") String clientName,
				@Query("ids") String ids,
				Callback<List<Vas1Answer>> callback);

		@GET("/videos/{clip_id}/sources")
		public void getVas2(
				@Path("clip_id") String clipId, 
				@Query("access_token") String accessToken,
				@Query("client_location") String clientLocation, 
				@Query("client_name") String clientName,
				@Query("client_id") String clientId,
				Callback<Vas2Answer> callback);

		@GET("/videos/{clip_id}/sources/url")
		public void getVas3(
				@Path("clip_id") String clipId, 
				@Query("access_token") String accessToken,
				@Query("client_location") String clientLocation,
				@Query("client_name") String clientName, 
				@Query("client_id") String clientId,
				@Query("server_id") String serverId,
				@Query("source_ids") String sourceIds,
				Callback<Vas3Answer> callback);
	}
	/**
	 * Wrapped in a RetrofitError whenever an answer offers no usable source, so subclasses see it
	 * only through failure.
	 */
	public static class NoSourceFoundException extends Exception {
		private static final long serialVersionUID = -5191614469850203080L;

		public NoSourceFoundException(String string) {
            super(string);
        }
    }
	
	static {
		SOURCE_NAME = new SparseArray<String>();
		SOURCE_NAME.put(SOURCE_PROGRESSIVE, "Progressive");
		SOURCE_NAME.put(SOURCE_HLS, "HLS");
	}	

	
	/**
	 * Writes only when DEBUG_MODE is true; while it is false, every log call here does nothing.
	 */
	public void log(String text) {
		if( DEBUG_MODE ) {
			Log.d(DEBUG_TAG, text);
		}
	}
	/**
	 * The requests start here, before any field initializers of a subclass have run; results
	 * arrive later through the overridden success and failure.
	 */
	public VasApiCall(String clipId) {
        getVideoURL( clipId );
	}

    private void getVideoURL( final String clipId ) {

		// API_URL is a placeholder host; the setting vas_api_url names the server
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(APSMediaPlayer.getInstance()
				.getActivity().getString(R.string.vas_api_url)).build();
		final VasInterface vas = restAdapter.create(VasInterface.class);

		// Kept because inside the anonymous callbacks this names the callback, not this object;
		// every outcome is reported through it.
		final VasApiCall call = this;
		vas.getVas1(ARG_CLIENT_LOCATION, ARG_ACCESS_TOKEN, ARG_CLIENT_NAME,
				clipId, new Callback<List<Vas1Answer>>() {

					@Override
					public void failure(RetrofitError err) {
						// Each failure path logs and forwards the error unchanged to this object's
						// failure, which ends the chain.
						log("VAS1: " + err.getMessage());
						call.failure(err);
					}

					@Override
					public void success(List<Vas1Answer> vas1Answers,Response rsp) {
						log("VAS1: Success");
						// Only the first answer is used; an empty list (an unknown clip id) is a
						// failure, as a clip without sources is below.
						if (vas1Answers.isEmpty()) {
							call.failure(RetrofitError.unexpectedError(rsp.getUrl(),
									new NoSourceFoundException("Es wurde keine passende Quelle gefunden.")));
							return;
						}
						final Vas1Answer answer = vas1Answers.get(0);
						final int sourceId;
						try {
                            // A clip whose answer offers no source ends here as a failure, with
                            // the exception wrapped in an unexpected RetrofitError.
                            sourceId = chooseSourceId(answer);
						} catch (NoSourceFoundException e) {
							RetrofitError err = RetrofitError.unexpectedError(rsp.getUrl(), e);
							call.failure(err);
							return;
						}

                        log("VAS1: requested clidId: " + clipId);
                        log("VAS1: received clipId: " + answer.id);
						
						// clientId1 is SALT_PREFIX followed by the hashSha1 result of clipId,
						// SALT, token, location, SALT and client name, joined in this order;
						// changing any part or its order gives a different id.
						final String clientId1 = SALT_PREFIX
								+ Util.hashSha1(clipId + SALT
										+ ARG_ACCESS_TOKEN + ARG_CLIENT_LOCATION
										+ SALT + ARG_CLIENT_NAME);

						vas.getVas2(clipId, ARG_ACCESS_TOKEN,
								ARG_CLIENT_LOCATION, ARG_CLIENT_NAME, clientId1,
								new Callback<Vas2Answer>() {

									@Override
									public void failure(RetrofitError err) {
										log("VAS2: " + err.getMessage());
										call.failure(err);
									}

									@Override
									public void success(Vas2Answer vas2Answer, Response rsp) {
										log("VAS2: Success");
										// The server id from the second request goes into the
										// second hash and is sent again with the third request.
										final String serverId = vas2Answer.server_id;

										// clientId2 joins SALT, clipId, token, serverId, location,
										// sourceId, SALT and client name in this order, which
										// differs from clientId1's order.
										final String clientId2 = SALT_PREFIX
												+ Util.hashSha1(SALT + clipId
														+ ARG_ACCESS_TOKEN
														+ serverId
														+ ARG_CLIENT_LOCATION
														+ sourceId + SALT
														+ ARG_CLIENT_NAME);

										vas.getVas3(clipId, ARG_ACCESS_TOKEN,
												ARG_CLIENT_LOCATION, ARG_CLIENT_NAME,
												clientId2, serverId, String.valueOf(sourceId),
												new Callback<Vas3Answer>() {
													@Override
													public void failure(RetrofitError err) {
														log("VAS3: " + err.getMessage());
														call.failure(err);
													}

													@Override
													public void success(Vas3Answer vas3Answer, Response rsp) {
														log("VAS3: Success");
														// A null or empty source list counts as a failure,
														// which keeps chooseVideoSourceUrl from indexing an
														// empty list.
														if (vas3Answer.sources == null || vas3Answer.sources.isEmpty()) {
															call.failure(RetrofitError.unexpectedError(rsp.getUrl(),
																	new NoSourceFoundException("Es wurde keine passende Quelle gefunden.")));
															return;
														}
														final String videoUrl = chooseVideoSourceUrl(vas3Answer);
														log("VAS3: Video URL: " + videoUrl);
														call.success(videoUrl, rsp);
													}
												});
									}
								});
					}
				});
	}
    /**
     * Collects the offered ids and picks 6 if offered, else 4, else the first one listed. For
     * example, [2, 4] gives 4, [4, 6] gives 6 and [3, 9] gives 3. An empty list throws
     * NoSourceFoundException, which the first request's success turns into a failure.
     */
    private int chooseSourceId(Vas1Answer answer) throws NoSourceFoundException {
		List<Integer> offeredIds = new ArrayList<Integer>();
		for (Vas1Source source : answer.sources) {
            offeredIds.add(source.id);
		}
		if (offeredIds.size() == 0) {
	        throw new NoSourceFoundException("Es wurde keine passende Quelle gefunden.");
		}
		final int sourceId;
		// Prefer HLS, then progressive, otherwise the first offered source
		if (offeredIds.contains(SOURCE_HLS)) {
			sourceId = SOURCE_HLS;
		} else if (offeredIds.contains(SOURCE_PROGRESSIVE)) {
			sourceId = SOURCE_PROGRESSIVE;
		} else {
			sourceId = answer.sources.get(0).id;
		}

		// Builds the debug line; for example, offers 4 and 6 give "Source id options: 4, 6,  --
		// chosen Source Id: 6".
		StringBuilder message = new StringBuilder();
		message.append("Source id options: ");
		for (int sourceIdFound : offeredIds) {
	        message.append(sourceIdFound + ", ");
	    }
		message.append(" -- chosen Source Id: " + sourceId);
		log("Choose source: " + message.toString());
		return sourceId;
	}

	/**
	 * Takes the first returned source; success reports an answer without sources as a failure
	 * before calling this.
	 */
	private String chooseVideoSourceUrl(Vas3Answer vas3Answer) {
		return vas3Answer.sources.get(0).url;
	}

}
