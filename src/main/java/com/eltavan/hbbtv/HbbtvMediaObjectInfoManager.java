/*
 * Bridges media object track data from an HbbTV view into an Android TV input session.
 * getMediaObjects asks the view, on the main thread, for media object info; its callback takes the
 * first object and, when it differs from the last one pushed, rebuilds the TvTrackInfo list
 * through updateTrackList and tells the session about the tracks and the selected audio and
 * subtitle. Track changes go through broadbandSelectTrack, which flips the "selected" extras in
 * the cached list, asks the view to switch through selectTracks, and notifies the session. The
 * cached list, current media object and its track array are fields written by that callback and
 * read by the selection methods, so selection depends on a callback having already delivered a
 * media object. A separate ownership flag is kept locally and also sent to the DTVKit glue client.
 */
package com.eltavan.hbbtv;

import android.media.tv.TvInputService;
import android.media.tv.TvTrackInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;

import com.eltavan.hbbtv.vewd.AmlHbbTvView;
import com.norsavex.core.shared.MediaObjectInfo;
import com.norsavex.core.shared.MediaObjectTrack;

import java.util.ArrayList;
import java.util.List;

import org.zenvarel.dtvkit.DtvkitGlueClient;
import org.json.JSONArray;

public class HbbtvMediaObjectInfoManager {
    private static final String TAG = "HbbtvMediaObjectInfoManager";
    /**
     * Created lazily the first time work must be posted from a thread other than the main one,
     * then reused for every later post.
     */
    private Handler mMainHandler;
    private MediaObjectInfo[] mMediaObjectInfoListGet = null;
    private MediaObjectInfo mMediaObjectInfo = null;
    /**
     * Last media object whose tracks were pushed to the session; the callback compares each new
     * first object against it so unchanged info causes no repeated notifications.
     */
    private MediaObjectInfo mMediaObjectInfoUpload = null;
    /**
     * Track array of the current media object, kept so selectTracks can map a TvTrackInfo id back
     * to the view's own track object.
     */
    private MediaObjectTrack[] objectTrack = null;
    private List<TvTrackInfo> mTracks;
    /**
     * Holds the last answer from a switchMediaObjectTrack callback; starts true, so a selection
     * made before any answer reports success.
     */
    private boolean setresult = true;
    /**
     * Starts true, so checkResourceOwnedIsBr reports true until setResourceOwnerByBrFlag is
     * called.
     */
    private boolean mOwnResourceByBr = true;
    private AmlHbbTvView mAmlHbbTvView = null;
    private TvInputService.Session mSession = null;

    /**
     * Stores the session used for all track notifications and the view used for every media object
     * query and switch; neither is checked for null here.
     */
    public HbbtvMediaObjectInfoManager(TvInputService.Session session, AmlHbbTvView amlHbbTvView) {
        Log.d(TAG,"Init HbbtvMediaObjectInfoManager start");
        mAmlHbbTvView = amlHbbTvView;
        mSession = session;
        Log.d(TAG,"Init HbbtvMediaObjectInfoManager end");
    }

    public void setResourceOwnerByBrFlag(boolean flag) {
        try {
            JSONArray args = new JSONArray();
            args.put(flag);
            // Sends the flag as a one-element JSON array, for example [true], to the glue client's
            // "Hbbtv.HBBSetResourceOwnedByBr" request.
            DtvkitGlueClient.getInstance().request("Hbbtv.HBBSetResourceOwnedByBr", args);
        } catch (Exception e) {
            Log.e(TAG, "setResourceOwnedByBr Exception = " + e.getMessage());
        }
        // Set after the try block, so the local flag changes even when the glue request throws.
        mOwnResourceByBr = flag;
        Log.i(TAG, "setResourceOwnedByBr mOwnResourceByBr = " + mOwnResourceByBr);
    }

    /**
     * Reports only the locally cached flag; the glue client is not queried.
     */
    public boolean checkResourceOwnedIsBr() {
        Log.i(TAG,"checkResourceOwnedIsBr mOwnResourceByBr = " + mOwnResourceByBr);
        return mOwnResourceByBr;
    }

    // Runs directly on the main thread, otherwise posts to the main looper.
    private void runOnMainThread(Runnable r) {
        // On Android the main thread's thread id equals the process id, so any other thread posts
        // instead of running the task inline.
        if (android.os.Process.myPid() != android.os.Process.myTid()) {
            // Locking on this keeps two background threads from each creating a handler.
            synchronized (this) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            // Posting returns at once; the task runs later on the main thread, so a caller off the
            // main thread cannot rely on its effects being visible on return.
            mMainHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Returns whatever mTracks holds when the method exits; the list the callback builds replaces
     * it only when the view answers, which can be after this return, and it stays null until a
     * callback has built one.
     */
    public List<TvTrackInfo> getMediaObjects() {
        Log.d(TAG,"HbbtvMediaObjectInfoManager getMediaObjectsInfo starts");
        try {
            final ValueCallback<MediaObjectInfo[]> callback = new ValueCallback<MediaObjectInfo[]>() {
                @Override
                public void onReceiveValue(MediaObjectInfo[] value) {
                    mMediaObjectInfoListGet = value;
                    Log.i(TAG, "mMediaObjectInfoListGet = " + mMediaObjectInfoListGet);
                    Log.i(TAG, "mMediaObjectInfoListGet.size = "
                            + (mMediaObjectInfoListGet != null ? mMediaObjectInfoListGet.length : 0));
                    // Only the first media object in the array is used; a null or empty answer
                    // leaves every cached field unchanged.
                    if (mMediaObjectInfoListGet != null && mMediaObjectInfoListGet.length > 0) {
                        Log.i(TAG, "mMediaObjectInfoListGet is not null");
                        mMediaObjectInfo = mMediaObjectInfoListGet[0];
                        // Equality is decided by the media object class's equals; with no earlier
                        // upload the comparison is against null, so the first non-empty answer
                        // always goes through.
                        if (!mMediaObjectInfo.equals(mMediaObjectInfoUpload)) {
                            Log.i(TAG,"mMediaObjectInfoListGet is not equal to mMediaObjectInfoUpload!");
                            mMediaObjectInfoUpload = mMediaObjectInfo;
                            Log.i(TAG, "mMediaObjectInfo = " + mMediaObjectInfo.toString());
                            objectTrack = mMediaObjectInfo.getTracks();
                            // Rebuilds mTracks before it is read, since notifyTracksChanged and
                            // both selected-id lookups use the new list.
                            updateTrackList(objectTrack);
                            Log.i(TAG, "mTracks = " + mTracks);
                            mSession.notifyTracksChanged(mTracks);
                            // A null id means no audio track in the new list is flagged as active,
                            // and then no selection is reported for that type.
                            String selectedAudioTrackId = GetSelectedBroadbandAudioTrackId();
                            if (selectedAudioTrackId != null) {
                                mSession.notifyTrackSelected(TvTrackInfo.TYPE_AUDIO, selectedAudioTrackId);
                            }
                            String selectedsubTitleTrackId = GetSelectedBroadbandSubtitleTrackId();
                            if (selectedsubTitleTrackId != null) {
                                mSession.notifyTrackSelected(TvTrackInfo.TYPE_SUBTITLE, selectedsubTitleTrackId);
                            }
                        }
                        Log.i(TAG,"mmMediaObjectInfo is not null");
                    }
                    Log.i(TAG, "onReceiveValue mmMediaObjectInfo " + value);
                }
            };
            // The view call is wrapped so it reaches the view on the main thread whatever thread
            // calls getMediaObjects.
            runOnMainThread(() -> mAmlHbbTvView.getMediaObjectInfo(callback));
        } catch (Exception e) {
            Log.e(TAG, "getMediaObjectInfo" + e.getMessage());
        }
        Log.i(TAG, "HbbtvMediaObjectInfoManager getMediaObjectsInfo end");
        return mTracks;
    }

    /**
     * Returns setresult as it stands when this method exits; the callback overwrites it whenever
     * the view answers, so a posted switch may report the result of an earlier call.
     */
    public boolean selectTracks(int type, String trackId, boolean isSelected) {
        try {
            Log.i(TAG, "HbbtvMediaObjectInfoManager selectTracks starts");
            final ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    setresult = value;
                    Log.d(TAG, "onReceiveValue value " + value);
                }
            };

            // With no media object received yet nothing is sent to the view, and the last stored
            // result is returned.
            if (mMediaObjectInfo != null) {
                Log.i(TAG, "mMediaObjectInfo is not null!");
                int index = mMediaObjectInfo.getId();
                // May yield null when no track of that type has the id, or for types other than
                // audio and subtitle; that null is still passed to the view.
                MediaObjectTrack mediaobjectTrack = findTrackByTrackId(type, objectTrack, trackId);
                runOnMainThread(() -> mAmlHbbTvView.switchMediaObjectTrack(index, mediaobjectTrack, isSelected, callback));
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaObjectInfo" + e.getMessage());
        }
        Log.d(TAG, "HbbtvMediaObjectInfoManager selectTracks end");
        return setresult;
    }

    /**
     * Returns the first video track in array order, or null when there is none.
     */
    public MediaObjectTrack findVideoTrack(MediaObjectTrack[] objectTrack) {
        for (MediaObjectTrack track : objectTrack)
            if (track.getTrackType() == MediaObjectTrack.TrackType.VIDEO)
                return track;
        return null;
    }

    /**
     * Matches on both type and id, so an id that belongs to a video track is never returned;
     * trackId must not be null, since equals is called on it.
     */
    public MediaObjectTrack findTrackByTrackId(int type, MediaObjectTrack[] track, String trackId) {
        Log.i(TAG,"findTrackByTrackId starts.");
        if (type == TvTrackInfo.TYPE_AUDIO) {
            for (MediaObjectTrack audio_track : track)
                if (audio_track.getTrackType() == MediaObjectTrack.TrackType.AUDIO && trackId.equals(audio_track.getId()) ) {
                    Log.i(TAG,"audio language is " + audio_track.getLanguage());
                    return audio_track;
                }
        } else if (type == TvTrackInfo.TYPE_SUBTITLE) {
            for (MediaObjectTrack subtitle_track : track)
                if (subtitle_track.getTrackType() == MediaObjectTrack.TrackType.SUBTITLE && trackId.equals(subtitle_track.getId())) {
                    Log.i(TAG,"subtitle language is " + subtitle_track.getLanguage());
                    return subtitle_track;
                }
        }
        return null;
    }

    /**
     * Returns the first audio track whose service type equals audioType, or null; the input array
     * must not be null.
     */
    public MediaObjectTrack findTrackByAudioServiceType(MediaObjectTrack[] track, int audioType) {
        Log.i(TAG,"findTrackByAudioServiceType starts.");
        for (MediaObjectTrack audio_track : track)
            if (audio_track.getTrackType() == MediaObjectTrack.TrackType.AUDIO && audio_track.getAudioServiceType() == audioType)
                return audio_track;
        return null;
    }

    /**
     * Also stores the result in mTracks, and the GetSelected methods and the broadbandSelect
     * methods read that field.
     */
    public List<TvTrackInfo> updateTrackList(MediaObjectTrack[] mediaObjectTrack) {
        Log.d(TAG, "HbbtvMediaObjectInfoManager updateTrackList starts");
        List<TvTrackInfo> tracks = new ArrayList<TvTrackInfo>();
        try {
            List<TvTrackInfo> AudioTracks = new ArrayList<TvTrackInfo>();
            List<TvTrackInfo> VideoTracks = new ArrayList<TvTrackInfo>();
            List<TvTrackInfo> SubtitleTracks = new ArrayList<TvTrackInfo>();
            for (int i = 0; i < mediaObjectTrack.length; i++) {
                if (mediaObjectTrack[i].getTrackType() == MediaObjectTrack.TrackType.AUDIO) {
                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, mediaObjectTrack[i].getId());
                    String Language = mediaObjectTrack[i].getLanguage();
                    String uiInfo = mediaObjectTrack[i].getLabel();
                    Log.i(TAG,"UiInfo is " + uiInfo);
                    builder.setLanguage(Language);
                    // All three audio flags are cleared first so only the one chosen by the
                    // service type below can be true.
                    builder.setHardOfHearing(false);
                    builder.setSpokenSubtitle(false);
                    builder.setAudioDescription(false);
                    // Service type 1 marks a spoken-subtitle track, 2 hard of hearing and 3 audio
                    // description; any other value leaves all three false.
                    switch(mediaObjectTrack[i].getAudioServiceType()) {
                        case 1:
                        builder.setSpokenSubtitle(true);
                        break;
                        case 2:
                        builder.setHardOfHearing(true);
                        break;
                        case 3:
                        builder.setAudioDescription(true);
                        break;
                        default:
                        builder.setAudioDescription(false);
                        break;
                    }
                    Bundle bundle = new Bundle();
                    // The "selected" extra mirrors isActive and is what the GetSelected methods
                    // and the broadbandSelect methods read and flip.
                    bundle.putBoolean("selected", false);
                    if (mediaObjectTrack[i].isActive()) {
                        bundle.putBoolean("selected", true);
                    }
                    builder.setExtra(bundle);
                    AudioTracks.add(builder.build());
                    Log.i(TAG, "track HardOfHearing is " + builder.build().isHardOfHearing() + "track SpokenSubtitle is " + builder.build().isSpokenSubtitle() + "track AudioDescription is " + builder.build().isAudioDescription());
                    Log.i(TAG, "Language is " + Language);
                    Log.i(TAG, "mediaObjectTrack audio Id is " + builder.build().getId());
                    Log.d(TAG, "getAudioTrackInfoList track bundle = "  + bundle);
                    Log.d(TAG, "getAudioTrackInfoList");
                } else if (mediaObjectTrack[i].getTrackType() == MediaObjectTrack.TrackType.VIDEO) {
                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, mediaObjectTrack[i].getId());
                    String Language = mediaObjectTrack[i].getLanguage();
                    String uiInfo = mediaObjectTrack[i].getLabel();
                    Log.i(TAG,"UiInfo is " + uiInfo);
                    builder.setLanguage(Language);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("selected", false);
                    if (mediaObjectTrack[i].isActive()) {
                        bundle.putBoolean("selected", true);
                    }
                    builder.setExtra(bundle);
                    VideoTracks.add(builder.build());
                    Log.i(TAG, "Language is " + Language);
                    Log.i(TAG, "mediaObjectTrack video Id is " + builder.build().getId());
                    Log.d(TAG, "getVideoTrackInfoList track bundle = "  + bundle);
                    Log.d(TAG, "getVideoTrackInfoList");
                } else if (mediaObjectTrack[i].getTrackType() == MediaObjectTrack.TrackType.SUBTITLE) {
                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, mediaObjectTrack[i].getId());
                    String Language = mediaObjectTrack[i].getLanguage();
                    String uiInfo = mediaObjectTrack[i].getLabel();
                    Log.i(TAG,"UiInfo is " + uiInfo);
                    builder.setLanguage(Language);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("selected", false);
                    if (mediaObjectTrack[i].isActive()) {
                        bundle.putBoolean("selected", true);
                    }
                    builder.setExtra(bundle);
                    SubtitleTracks.add(builder.build());
                    Log.i(TAG, "Language is " + Language);
                    Log.i(TAG, "mediaObjectTrack subtitle Id is " + builder.build().getId());
                    Log.d(TAG, "getSubtitleTrackInfoList track bundle = "  + bundle);
                    Log.d(TAG, "getSubtitleTrackInfoList");
                } else {
                    Log.d(TAG, "getUnknownTrackInfoList");
                }
            }
            // The output is grouped by type whatever the input order, so input [audio a1, subtitle
            // s1, video v1] becomes [v1, a1, s1]; tracks of any other type are dropped.
            tracks.addAll(VideoTracks);
            tracks.addAll(AudioTracks);
            tracks.addAll(SubtitleTracks);
        } catch (Exception e) {
            // Groups are appended only after the whole loop ends, so an exception anywhere,
            // including a null input array, leaves the result empty and mTracks becomes an empty
            // list.
            Log.e(TAG, "getAudioTrackInfoList Exception = " + e.getMessage());
        }
        Log.d(TAG, "HbbtvMediaObjectInfoManager updateTrackList end");
        mTracks = tracks;
        return tracks;
    }

    /**
     * Needs mTracks to have been set by updateTrackList, because mTracks.size() is called
     * directly.
     */
    public String GetSelectedBroadbandAudioTrackId() {
        String audioTrackId = null;
        Log.i(TAG,"GetSelectedBroadbandAudioTrack strat.");
        for (int i = 0; i < mTracks.size(); i++) {
            TvTrackInfo track = mTracks.get(i);
            if (track.getType()== TvTrackInfo.TYPE_AUDIO) {
                // Returns the first audio entry whose "selected" extra is true; when none is, null
                // is returned.
                if (track.getExtra().getBoolean("selected")) {
                    audioTrackId = track.getId();
                    Log.i(TAG,"id = " + audioTrackId + ". index = " + i);
                    return audioTrackId;
                }
            }
        }
        Log.i(TAG,"GetSelectedBroadbandAudioTrack end.");
        return audioTrackId;
    }

    /**
     * Same lookup as the audio version but for subtitle entries, with the same need for mTracks to
     * be set.
     */
    public String GetSelectedBroadbandSubtitleTrackId() {
        String subtitleTrackId = null;
        Log.i(TAG,"GetSelectedBroadbandSubtitleTrack strat.");
        for (int i = 0; i < mTracks.size(); i++) {
            TvTrackInfo track = mTracks.get(i);
            if (track.getType() == TvTrackInfo.TYPE_SUBTITLE) {
                if (track.getExtra().getBoolean("selected")) {
                    subtitleTrackId = track.getId();
                    Log.i(TAG,"id = " + subtitleTrackId + ". index = " + i);
                    return subtitleTrackId;
                }
            }
        }
        Log.i(TAG,"GetSelectedBroadbandSubtitleTrack end.");
        return subtitleTrackId;
    }

    /**
     * Works in two passes over mTracks: first deselects the currently selected audio entry, then
     * selects the entry whose id is trackId, each time updating the extra bundle and calling
     * selectTracks.
     */
    public boolean broadbandSelectAudioTrack(int type, String trackId) {
        Log.i(TAG,"broadbandSelectAudioTrack starts.");
        Boolean success = true;
        String audioLang=null;
        Bundle bundle=null;

        int i = 0;
        // Null when no audio entry is selected; equals then never matches in the first loop, so
        // the deselect step is skipped.
        String id = GetSelectedBroadbandAudioTrackId();
        for (i = 0; i < mTracks.size(); i++) {
            TvTrackInfo track = mTracks.get(i);
            // Matches by id across every type in the list, not only audio entries.
            if (track.getId().equals(id)){
                audioLang = mTracks.get(i).getLanguage();
                bundle = mTracks.get(i).getExtra();
                // Clears the flag in the bundle returned by getExtra for that track, so a later
                // GetSelectedBroadbandAudioTrackId no longer finds it as selected.
                bundle.putBoolean("selected", false);
                Log.i(TAG, "audioLang = " + audioLang);
                Log.i(TAG, "audioLang set to false is " + audioLang);
                success = selectTracks(type , id, false);
                Log.i(TAG,"mHbbTvManager.selectBroadbandAudioTracks doSelectTrack ids " + id);
                break;
            }
        }
        audioLang=null;
        // Reuses audioLang as a found marker: it stays null if no entry has trackId, or if the
        // matching entry's language is null.
        for (i = 0; i < mTracks.size(); i++) {
            TvTrackInfo track = mTracks.get(i);
            if (track.getId().equals(trackId)){
                audioLang = mTracks.get(i).getLanguage();
                bundle = mTracks.get(i).getExtra();
                bundle.putBoolean("selected", true);
                Log.i(TAG, "audioLang = " + audioLang);
                Log.i(TAG, "audioLang set to true is " + audioLang);
                success = selectTracks(type , trackId, true);
                Log.i(TAG,"mHbbTvManager.selectBroadbandAudioTracks doSelectTrack trackId " + trackId);
                break;
            }
        }
        // The session is told about trackId even when no entry matched or the switch reported
        // failure.
        mSession.notifyTrackSelected(type, trackId);
        // For example, a trackId absent from mTracks leaves audioLang null and returns false, and
        // a false from the second selectTracks call also returns false.
        if (audioLang == null ||success == false) {
            success = false;
            Log.i(TAG, "set trackId failed.");
        }

        return success;
    }

    /**
     * Same two-pass deselect-then-select flow as broadbandSelectAudioTrack, using subtitle
     * selection state.
     */
    public boolean broadbandSelectSubtitleTrack(int type, String trackId) {
        Log.i(TAG,"broadbandSelectSubtitleTrack starts.");
        Boolean success = true;
        String subtitleLang=null;
        Bundle bundle=null;

        int i = 0;
        String id = GetSelectedBroadbandSubtitleTrackId();
        for (i = 0; i < mTracks.size(); i++) {
            TvTrackInfo track = mTracks.get(i);
            if (track.getId().equals(id)){
                subtitleLang = mTracks.get(i).getLanguage();
                bundle = mTracks.get(i).getExtra();
                bundle.putBoolean("selected", false);
                Log.i(TAG, "subtitleLang = " + subtitleLang);
                Log.i(TAG, "subtitleLang set to false is " + subtitleLang);
                success = selectTracks(type , id, false);
                Log.i(TAG,"mHbbTvManager.selectBroadbandSubtitleTracks doSelectTrack ids " + id);
                break;
            }
        }
        subtitleLang=null;
        // subtitleLang stays null if no entry has trackId or the matching entry has no language,
        // and that null makes the method return false.
        for (i = 0; i < mTracks.size(); i++) {
            TvTrackInfo track = mTracks.get(i);
            if (track.getId().equals(trackId)){
                subtitleLang = mTracks.get(i).getLanguage();
                bundle = mTracks.get(i).getExtra();
                bundle.putBoolean("selected", true);
                Log.i(TAG, "subtitleLang = " + subtitleLang);
                Log.i(TAG, "subtitleLang set to true is " + subtitleLang);
                success = selectTracks(type , trackId, true);
                Log.i(TAG,"mHbbTvManager.selectBroadbandSubtitleTracks doSelectTrack trackId " + trackId);
                break;
            }
        }
        mSession.notifyTrackSelected(type, trackId);
        // The session was already notified above, so a false here does not undo that notification.
        if (subtitleLang == null ||success == false) {
            success = false;
            Log.i(TAG, "set trackId failed.");
        }

        return success;
    }

    /**
     * Dispatches on type only to the audio or subtitle path; any other type does nothing.
     */
    public boolean broadbandSelectTrack(int type, String trackId) {
        Log.i(TAG, "broadbandSelectTrack: type is " + type + ", trackId is " + trackId);
        boolean ret = true;
        if (type == TvTrackInfo.TYPE_AUDIO) {
            broadbandSelectAudioTrack(type, trackId);
        } else if (type == TvTrackInfo.TYPE_SUBTITLE) {
            broadbandSelectSubtitleTrack(type, trackId);
        }
        // Always true: the result of the audio or subtitle selection is not passed on.
        return ret;
    }
}
