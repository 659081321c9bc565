/*
 * Bridges an HbbTV broadband media object and a TV input session: it reads the object's tracks
 * from the HbbTV view, turns them into TvTrackInfo lists for the session, and passes track
 * switches back to the view. getMediaObjects asks the view for media object info on the main
 * thread. Its callback keeps the first object, rebuilds mTracks through updateTrackList when that
 * object changes, and tells the session the tracks and the selected audio and subtitle.
 * broadbandSelectTrack later reads and edits the "selected" flags in mTracks and calls
 * selectTracks, which needs the object and track array that callback stored. Resource ownership is
 * a separate flag that is also sent to the glue client.
 */
package com.eltavan.hbbtv.vewd;

import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;

import com.norsavex.core.shared.MediaObjectInfo;
import com.norsavex.core.shared.MediaObjectTrack;

import java.util.ArrayList;
import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;

public class HbbtvMediaObjectInfoManager {
    private static final String TAG = "HbbtvMediaObjectInfoManager";
    /**
     * Id given to any subtitle track whose own id is null or empty, both when the TvTrackInfo list
     * is built and when a selection is looked up, so that the two sides match.
     */
    private static final String DEFAULT_SUBTITLE_TRACK_ID = "id=0&type=4&teletext=0&hearing=0&flag=none&hd=0";
    /**
     * Last array received from the view; only its first element is used.
     */
    private MediaObjectInfo[] mMediaObjectInfoListGet = null;
    /**
     * First media object from the latest callback. selectTracks switches nothing while it is null,
     * and its id picks the player to switch.
     */
    private MediaObjectInfo mMediaObjectInfo = null;
    /**
     * Media object whose tracks were last published to the session; a new callback republishes
     * only when its object does not equal this one.
     */
    private MediaObjectInfo mMediaObjectInfoUpload = null;
    /**
     * Raw tracks of the published object, searched by selectTracks to map a TvTrackInfo id back to
     * a track.
     */
    private MediaObjectTrack objectTrack[] = null;
    /**
     * Tracks last published, grouped video, audio, subtitle; the broadband select methods read and
     * change the "selected" flag in their extras.
     */
    private List<TvTrackInfo> mTracks = new ArrayList<TvTrackInfo>();
    /**
     * Result stored by the latest switch callback; starts true.
     */
    private boolean setResult = true;
    private boolean mOwnResourceByBr = true;
    /**
     * Created lazily by runOnMainThread.
     */
    private Handler mMainHandler;

    private AmlHbbTvView mAmlHbbTvView = null;
    private TvInputService.Session mSession = null;

    public HbbtvMediaObjectInfoManager(TvInputService.Session session, AmlHbbTvView view) {
        Log.d(TAG, "Init HbbtvMediaObjectInfoManager start");
        mAmlHbbTvView = view;
        mSession = session;
        Log.d(TAG, "Init HbbtvMediaObjectInfoManager end");
    }

    /**
     * Sends the flag as a one-element JSON array to the glue client's
     * "Hbbtv.HBBSetResourceOwnedByBr" request. The local flag is updated even when the request
     * throws, so checkResourceOwnedIsBr returns the caller's last value either way.
     */
    public void setResourceOwnerByBrFlag(boolean owned_by_br) {
        try {
            JSONArray argument = new JSONArray();
            argument.put(owned_by_br);
            DtvkitGlueClient.getInstance().request("Hbbtv.HBBSetResourceOwnedByBr", argument);
        } catch (Exception e) {
            Log.e(TAG, "setResourceOwnedByBr Exception = " + e.getMessage());
        }
        mOwnResourceByBr = owned_by_br;
        Log.i(TAG, "setResourceOwnedByBr mOwnResourceByBr = " + owned_by_br);
    }

    public boolean checkResourceOwnedIsBr() {
        Log.i(TAG, "checkResourceOwnedIsBr mOwnResourceByBr = " + mOwnResourceByBr);
        return mOwnResourceByBr;
    }

    /**
     * Runs the action at once on the main thread, where the process id equals the thread id. From
     * any other thread it posts the action to a main-looper handler, so it runs later and the
     * caller does not wait. The handler is created once, under the instance lock.
     */
    private void runOnMainThread(Runnable action) {
        if (android.os.Process.myPid() != android.os.Process.myTid()) {
            synchronized (this) {
                if (null == mMainHandler) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mMainHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Returns mTracks as it stands when the call returns. The request goes through
     * runOnMainThread, so when this is called off the main thread the callback's update lands
     * after the return and shows up on a later call or through the session notifications.
     */
    public List<TvTrackInfo> getMediaObjects() {
        Log.d(TAG, "HbbtvMediaObjectInfoManager getMediaObjectsInfo starts");

        try {
            ValueCallback<MediaObjectInfo[]> askCallback = new ValueCallback<MediaObjectInfo[]>() {
                @Override
                public void onReceiveValue(MediaObjectInfo[] mediaObjectInfoList) {
                    mMediaObjectInfoListGet = mediaObjectInfoList;
                    if (mMediaObjectInfoListGet != null) {
                        mMediaObjectInfo = mMediaObjectInfoListGet[0];
                        // Skips republishing when the object equals the one last published, so
                        // repeated polls of an unchanged object send no duplicate notifications.
                        if (!mMediaObjectInfo.equals(mMediaObjectInfoUpload)) {
                            mMediaObjectInfoUpload = mMediaObjectInfo;
                            objectTrack = mMediaObjectInfo.getTracks();
                            // mTracks is replaced before the selected-id lookups below because
                            // those lookups read mTracks.
                            mTracks = updateTrackList(objectTrack);
                            mSession.notifyTracksChanged(mTracks);

                            // Selected ids come from the "selected" flags that updateTrackList
                            // sets from each track's active state; null means none is active, and
                            // then nothing is sent.
                            String audio = GetSelectedBroadbandAudioTrackId();
                            if (audio != null) {
                                mSession.notifyTrackSelected(TvTrackInfo.TYPE_AUDIO, audio);
                            }

                            String subtitle = GetSelectedBroadbandSubtitleTrackId();
                            if (subtitle != null) {
                                mSession.notifyTrackSelected(TvTrackInfo.TYPE_SUBTITLE, subtitle);
                            }
                        }
                    }
                }
            };
            runOnMainThread(() -> {
                mAmlHbbTvView.getMediaObjectInfo(askCallback);
            });
        } catch (Exception e) {
            Log.e(TAG, "getMediaObjectInfo" + e.getMessage());
        }

        Log.i(TAG, "HbbtvMediaObjectInfoManager getMediaObjectsInfo end");
        return mTracks;
    }

    /**
     * Looks up the raw track for trackid among the published tracks and asks the view to switch it
     * on or off for the player with the current object's id. If no object is known yet, nothing is
     * switched. Returns setResult, which holds what the most recent switch callback reported, or
     * true before any callback; when the switch is posted, the callback for this call may not have
     * run yet.
     */
    public boolean selectTracks(int type, String trackid, boolean select) {

        try {
            Log.i(TAG, "HbbtvMediaObjectInfoManager selectTracks starts");
            ValueCallback<Boolean> resultCallback = new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    setResult = value;
                    Log.d(TAG, "onReceiveValue value " + value);
                }
            };

            if (mMediaObjectInfo != null) {
                Log.i(TAG, "mMediaObjectInfo is not null!");
                int playerId = mMediaObjectInfo.getId();

                MediaObjectTrack selectedTrack = findTrackByTrackId(type, objectTrack, trackid);

                runOnMainThread(() -> {
                    mAmlHbbTvView.switchMediaObjectTrack(playerId, selectedTrack, select, resultCallback);
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaObjectInfo" + e.getMessage());
        }

        Log.d(TAG, "HbbtvMediaObjectInfoManager selectTracks end");
        return setResult;
    }

    /**
     * Returns the first video track in array order, or null when there is none.
     */
    public MediaObjectTrack findVideoTrack(MediaObjectTrack[] mediaObjectTrack) {
        for (MediaObjectTrack track : mediaObjectTrack) {
            int type = track.getTrackType();
            if (type == MediaObjectTrack.TrackType.VIDEO) {
                return track;
            }
        }

        return null;
    }

    /**
     * Matches only tracks of the requested kind; TvTrackInfo.TYPE_VIDEO or any other type returns
     * null. The id compare calls trackId.equals, so trackId must not be null.
     */
    public MediaObjectTrack findTrackByTrackId(int type, MediaObjectTrack mediaObjectTrack[], String trackId) {
        Log.i(TAG, "findTrackByTrackId starts.");
        if (type == TvTrackInfo.TYPE_AUDIO) {
            for (MediaObjectTrack track : mediaObjectTrack) {
                int trackType = track.getTrackType();
                if (trackType == MediaObjectTrack.TrackType.AUDIO && trackId.equals(track.getId())) {
                    Log.i(TAG, "audio language is " + track.getLanguage());
                    return track;
                }
            }
        } else if (type == TvTrackInfo.TYPE_SUBTITLE) {
            for (MediaObjectTrack track : mediaObjectTrack) {
                int trackType = track.getTrackType();
                // A subtitle with a null or empty id was published under the default id.
                String id = (track.getId() == null || track.getId().isEmpty())
                        ? DEFAULT_SUBTITLE_TRACK_ID : track.getId();
                if (trackType == MediaObjectTrack.TrackType.SUBTITLE && trackId.equals(id)) {
                    Log.i(TAG, "subtitle language is " + track.getLanguage());
                    return track;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first audio track whose audio service type equals type, or null.
     */
    public MediaObjectTrack findTrackByAudioServiceType(MediaObjectTrack[] mediaObjectTrack, int type) {
        Log.i(TAG, "findTrackByAudioServiceType starts.");
        for (MediaObjectTrack track : mediaObjectTrack) {
            if (track.getTrackType() == MediaObjectTrack.TrackType.AUDIO && track.getAudioServiceType() == type) {
                return track;
            }
        }
        return null;
    }

    /**
     * Builds one TvTrackInfo per audio, video or subtitle track, with the extras "ui_info" (the
     * label, or "" when it is empty) and "selected" (the track's active state); other track types
     * are skipped. Output is grouped video, audio, subtitle whatever the input order: input [audio
     * A, subtitle S, video V] gives [V, A, S]. The groups are added only after the loop, so an
     * exception on any track leaves the returned list empty.
     */
    public List<TvTrackInfo> updateTrackList(MediaObjectTrack[] mediaObjectTrack) {
        Log.d(TAG, "HbbtvMediaObjectInfoManager updateTrackList starts");
        List<TvTrackInfo> list = new ArrayList<TvTrackInfo>();
        MediaObjectTrack[] track = mediaObjectTrack;
        // Null input gives an empty list, which getMediaObjects then publishes as no tracks.
        if (track == null) {
            Log.d(TAG, "mediaObjectTrack is null");
            return list;
        }

        try {
            //insert sequentially
            List<TvTrackInfo> audios = new ArrayList<TvTrackInfo>();
            List<TvTrackInfo> videos = new ArrayList<TvTrackInfo>();
            List<TvTrackInfo> subtitles = new ArrayList<TvTrackInfo>();

            for (int i = 0; i < track.length; i++) {
                if (track[i].getTrackType() == MediaObjectTrack.TrackType.AUDIO) {
                    /* audio list */
                    Log.i(TAG, "mediaObjectTrack[" + i + "] is AUDIO.");

                    String trackId =  track[i].getId();
                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, trackId);

                    Bundle bundle = new Bundle();
                    Log.i(TAG, "Audio track Id is " + trackId);

                    String language = track[i].getLanguage();
                    builder.setLanguage(language);
                    Log.i(TAG, "Audio track language is " + language);

                    String uiInfo = track[i].getLabel();
                    Log.i(TAG, "Audio track UiInfo is " + uiInfo);
                    if (!uiInfo.isEmpty()) {
                        bundle.putString("ui_info", uiInfo);
                    } else {
                        bundle.putString("ui_info", "");
                    }

                    boolean audioDescription = track[i].isAudioDescription();
                    Log.i(TAG, "Audio track audio description is " + audioDescription);

                    int audioServiceType = track[i].getAudioServiceType();
                    Log.i(TAG, "Audio track audio service type is " + audioServiceType);

                    // Service type 1 sets both audio_description and spoken_subtitles, and 2 sets
                    // hearing_impaired; other values add neither key. isAudioDescription is only
                    // logged.
                    switch (audioServiceType) {
                        case 1:
                            bundle.putBoolean("audio_description", true);
                            bundle.putBoolean("spoken_subtitles", true);
                            break;

                        case 2:
                            bundle.putBoolean("hearing_impaired", true);
                            break;

                        default:
                            break;
                    }

                    // "selected" is always written, false unless the track is active, so readers
                    // always get an explicit value.
                    boolean selected = false;
                    bundle.putBoolean("selected", selected);
                    if (track[i].isActive()) {
                        selected = true;
                        bundle.putBoolean("selected", selected);
                    }

                    String codes = track[i].getEncoding();
                    Log.i(TAG, "codes is " + codes);

                    // Dashes are removed from the encoding, so "a-b" becomes "ab", and the result
                    // is stored under both "audio_codes" and "audio_codec". A description is set
                    // only when an encoding is present: the label, or "Standard" when the label is
                    // empty.
                    codes = codes.replace("-", "");
                    if (!codes.isEmpty()) {
                        bundle.putString("audio_codes",codes);
                        bundle.putString("audio_codec", codes);
                        if (uiInfo.isEmpty()) {
                            builder.setDescription("Standard");
                        } else {
                            builder.setDescription(uiInfo);
                        }
                    } else {
                        bundle.putString("audio_codec", "");
                    }

                    builder.setExtra(bundle);
                    audios.add(builder.build());
                    Log.d(TAG, "getAudioTrackInfoList track bundle = " + bundle);
                } else if (track[i].getTrackType() == MediaObjectTrack.TrackType.VIDEO) {
                    /* video list */
                    Log.i(TAG, "mediaObjectTrack[" + i + "] is VIDEO.");

                    String trackId =  track[i].getId();
                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, trackId);

                    Bundle bundle =  new Bundle();
                    Log.i(TAG, "Video track Id is " + trackId);

                    String language = track[i].getLanguage();
                    builder.setLanguage(language);
                    Log.i(TAG, "Video track language is " + language);

                    String uiInfo =  track[i].getLabel();
                    if (!uiInfo.isEmpty()) {
                        bundle.putString("ui_info", uiInfo);
                    } else {
                        bundle.putString("ui_info", "");
                    }
                    Log.i(TAG, "Video track UiInfo is " + uiInfo);

                    boolean selected = false;
                    bundle.putBoolean("selected", selected);
                    if (track[i].isActive()) {
                        selected = true;
                        bundle.putBoolean("selected", selected);
                    }

                    builder.setExtra(bundle);
                    videos.add(builder.build());
                    Log.d(TAG, "getVideoTrackInfoList track bundle = " + bundle);
                } else if (track[i].getTrackType() == MediaObjectTrack.TrackType.SUBTITLE) {
                    /* subtitle list */
                    Log.i(TAG, "mediaObjectTrack[" + i + "] is SUBTITLE.");

                    String trackId =  track[i].getId();
                    Log.i(TAG, "Subtitle track Id is " + trackId + "and trackId is null:" + (trackId == null));
                    // The default id keeps the builder from getting a null or empty id and lets
                    // findTrackByTrackId map the selection back.
                    if ((trackId == null) || (trackId.isEmpty())) {
                        trackId = DEFAULT_SUBTITLE_TRACK_ID;
                    }

                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, trackId);

                    Bundle bundle = new Bundle();
                    String language = track[i].getLanguage();
                    builder.setLanguage(language);
                    Log.i(TAG, "Subtitle track language is " + language);

                    String uiInfo = track[i].getLabel();
                    if (!uiInfo.isEmpty()) {
                        bundle.putString("ui_info", uiInfo);
                    } else {
                        bundle.putString("ui_info", "");
                    }
                    Log.i(TAG, "Subtitle track UiInfo is " + uiInfo);

                    boolean selected = false;
                    bundle.putBoolean("selected", selected);
                    if (track[i].isActive()) {
                        selected = true;
                        bundle.putBoolean("selected", selected);
                    }

                    builder.setExtra(bundle);
                    subtitles.add(builder.build());
                    Log.d(TAG, "getSubtitleTrackInfoList track bundle = " + bundle);
                } else {
                    Log.d(TAG, "getUnknownTrackInfoList");
                }
            }

            list.addAll(videos);
            list.addAll(audios);
            list.addAll(subtitles);

            Log.d(TAG, "get all tracks data = " + list);
        } catch (Exception e) {
            Log.e(TAG, "getAudioTrackInfoList Exception = " + e.getMessage());
        }

        Log.d(TAG, "HbbtvMediaObjectInfoManager updateTrackList end");
        return list;
    }

    /**
     * Returns the id of the first audio track in mTracks whose "selected" extra is true, or null
     * when there is none. Because the flags come from active states, the first active audio track
     * wins when several are active.
     */
    public String GetSelectedBroadbandAudioTrackId() {
        String id = null;

        Log.i(TAG, "GetSelectedBroadbandAudioTrack strat.");
        for (int i = 0; i < mTracks.size(); ++i) {
            TvTrackInfo track = mTracks.get(i);
            if (track.getType() == TvTrackInfo.TYPE_AUDIO && track.getExtra().getBoolean("selected")) {
                id = track.getId();
                Log.i(TAG, "id = " + id + ". index = " + i );
                return id;
            }
        }
        Log.i(TAG, "GetSelectedBroadbandAudioTrack end.");
        return id;
    }

    /**
     * Same lookup as the audio case, for the first selected subtitle track.
     */
    public String GetSelectedBroadbandSubtitleTrackId() {
        String id = null;

        Log.i(TAG, "GetSelectedBroadbandSubtitleTrack strat.");
        for (int i = 0; i < mTracks.size(); ++i) {
            TvTrackInfo track = mTracks.get(i);
            if (track.getType() == TvTrackInfo.TYPE_SUBTITLE && track.getExtra().getBoolean("selected")) {
                id = track.getId();
                Log.i(TAG, "id = " + id + ". index = " + i );
                return id;
            }
        }
        Log.i(TAG, "GetSelectedBroadbandSubtitleTrack end.");
        return id;
    }

    /**
     * First finds the currently selected audio id, clears its "selected" extra and asks to switch
     * it off; then finds trackId, sets its extra and asks to switch it on. result ends as the last
     * selectTracks result, or false when trackId is not in mTracks. Example: with "a1" selected
     * and a request for "a2", a1 gets false and a switch-off, a2 gets true and a switch-on, and
     * the session is told "a2".
     */
    public boolean broadbandSelectAudioTrack(int type, String trackId) {
        Log.i(TAG, "broadbandSelectAudioTrack starts.");
        Boolean result = true;
        String audioLang = null;
        String ids = GetSelectedBroadbandAudioTrackId();

        for (int i = 0; i < mTracks.size(); ++i) {
            // Matches by id alone across all types. When no track is selected, ids is null, equals
            // never matches, and nothing is switched off.
            if (mTracks.get(i).getId().equals(ids)) {
                audioLang = mTracks.get(i).getLanguage();
                mTracks.get(i).getExtra().putBoolean("selected", false);
                Log.i(TAG, "audioLang = " + audioLang);

                Log.i(TAG, "audioLang set to false is " + audioLang);
                result = selectTracks(type, ids, false);
                Log.i(TAG, "mHbbTvManager.selectBroadbandAudioTracks doSelectTrack ids " + ids);
                break;
            }
        }

        // Reset, so that audioLang afterwards records only whether trackId was found.
        audioLang = null;
        for (int i = 0; i < mTracks.size(); ++i) {
            if (mTracks.get(i).getId().equals(trackId)) {
                audioLang = mTracks.get(i).getLanguage();
                mTracks.get(i).getExtra().putBoolean("selected", true);
                Log.i(TAG, "audioLang = " + audioLang);

                Log.i(TAG, "audioLang set to true is " + audioLang);
                result = selectTracks(type, trackId, true);
                Log.i(TAG, "mHbbTvManager.selectBroadbandAudioTracks doSelectTrack trackId " + trackId);
                break;
            }
        }

        // The session is told about trackId only when it was found, even if the switch failed.
        if (audioLang != null) {
            mSession.notifyTrackSelected(type, trackId);
        }

        if (audioLang == null || result == false) {
            result = false;
            Log.i(TAG, "set trackId failed.");
        }

        return result;
    }

    /**
     * Same sequence as the audio case: deselect the current subtitle, select trackId, then notify
     * the session if trackId was found.
     */
    public boolean broadbandSelectSubtitleTrack(int type, String trackId) {
        Log.i(TAG, "broadbandSelectSubtitleTrack starts.");
        Boolean result = true;
        String subtitleLang = null;
        String ids = GetSelectedBroadbandSubtitleTrackId();

        for (int i = 0; i < mTracks.size(); ++i) {
            // When no subtitle is selected, ids is null and this loop matches nothing.
            if (mTracks.get(i).getId().equals(ids)) {
                subtitleLang = mTracks.get(i).getLanguage();
                mTracks.get(i).getExtra().putBoolean("selected", false);
                Log.i(TAG, "subtitleLang = " + subtitleLang);

                Log.i(TAG, "subtitleLang set to false is " + subtitleLang);
                result = selectTracks(type, ids, false);
                Log.i(TAG, "mHbbTvManager.selectBroadbandSubtitleTracks doSelectTrack ids " + ids);
                break;
            }
        }

        // Reset, so that subtitleLang afterwards records only whether trackId was found.
        subtitleLang = null;
        for (int i = 0; i < mTracks.size(); ++i) {
            if (mTracks.get(i).getId().equals(trackId)) {
                subtitleLang = mTracks.get(i).getLanguage();
                mTracks.get(i).getExtra().putBoolean("selected", true);
                Log.i(TAG, "subtitleLang = " + subtitleLang);

                Log.i(TAG, "subtitleLang set to true is " + subtitleLang);
                result = selectTracks(type, trackId, true);
                Log.i(TAG, "mHbbTvManager.selectBroadbandSubtitleTracks doSelectTrack trackId " + trackId);
                break;
            }
        }

        if (subtitleLang != null) {
            mSession.notifyTrackSelected(type, trackId);
        }

        // False when trackId was not found or the last switch request reported false.
        if (subtitleLang == null || result == false) {
            result = false;
            Log.i(TAG, "set trackId failed.");
        }

        return result;
    }

    public boolean broadbandSelectTrack(int type, String trackId) {
        Log.i(TAG, "broadbandSelectTrack: type is " + type + ", trackId is " + trackId);
        boolean ret = true;

        // Type uses TvTrackInfo numbering (0 audio, 2 subtitle), not the MediaObjectTrack
        // numbering (0 video, 1 audio, 2 subtitle). Any other type does nothing and returns true.
        if (type == TvTrackInfo.TYPE_AUDIO) {//audio
            ret = broadbandSelectAudioTrack(type, trackId);
        } else if (type == TvTrackInfo.TYPE_SUBTITLE) {//subtitle
            ret = broadbandSelectSubtitleTrack(type, trackId);
        }
        return ret;
    }
}
