/*
 * Runs a background audio player behind a media session, so that media browser clients and system
 * controls can drive playback of a list of items. A client loads a playlist and a start index
 * through a custom action. The session callback then keeps an index into that list, publishes
 * title and artwork metadata and a playback state, and passes the item's audio URL to
 * AudioPlayUtils. Results go back out as EventBus events: a play/pause flag, the new index after a
 * skip, and periodic total/current progress. When a track ends, two flags decide whether to
 * advance, repeat or stop.
 */
package com.cyvalia.common.tool.audio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyvalia.api.entity.lep.LepMainLearnRecommendPojo;
import com.cyvalia.api.entity.online.StoryChildList;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.common.event.MediaServiceEvent;
import com.cyvalia.common.event.MediaSonMediaSeekBarEvent;
import com.cyvalia.common.event.onMediaChangeItemEvent;
import com.cyvalia.common.util.sp.SharedPrefStuUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MediaPlaybackService extends MediaBrowserServiceCompat {
    /**
     * Its token is handed to browser clients, and its own controller's transport controls route
     * internal skips and replays back through the callback below.
     */
    private MediaSessionCompat mMediaSession;
    private MediaSessionCompat.Callback mMediaSessionCallback;
    /**
     * Replaced as a whole by the custom command action, never appended to; each entry's audio URL,
     * name and icon feed playback and metadata.
     */
    private List<LepMainLearnRecommendPojo> mMediaList = new ArrayList<>();
    /**
     * Index into mMediaList; onPlay and the "positionPlay" action return early when it is at or
     * past the list size.
     */
    private int positionPlay = 0;  // 当前播放位置
    /**
     * When true, a finished track advances or repeats depending on isSingle; when false, the
     * player is stopped on completion.
     */
    private  boolean isAotu=true;
    /**
     * Only consulted when auto play is on: true replays the same index instead of skipping ahead.
     */
    private  boolean isSingle=false;
    private AudioPlayUtils utils;
    /**
     * One-shot flag set by the custom command; the next prepare callback clears it and seeks to a
     * position saved under the item's audio URL.
     */
    private boolean hasSeek = false;
    /**
     * Applied to the player on each onPlay and reported as the rate in every playback state.
     */
    private float playSpeed = 1f;
    /**
     * Builds the session and its callback, marks it active, and only then creates the player in
     * setAudioPlay.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化MediaSession
        mMediaSession = new MediaSessionCompat(this, "MediaPlaybackService");
        // 必须设置这行，否则MediaBrowser无法连接
        setSessionToken(mMediaSession.getSessionToken());

        // 设置Callback
        mMediaSessionCallback = new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                Log.i("sqd", "onPlay: ");
                // Guards get() against an empty list or a stale index; in that case no state is
                // published and nothing plays.
                if (positionPlay >= mMediaList.size()){
                    return;
                }
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    // Playback always starts the item at positionPlay from its URL; skips and
                    // track changes reach here through transport controls play().
                    utils.playAudio(mMediaList.get(positionPlay).getAudioUrl());
                    // Speed is re-applied after each new start so a chosen rate survives track
                    // changes.
                    utils.setPlaySpeed(playSpeed);
                    EventBus.getDefault().post(new onMediaChangeItemEvent(1));

            }

            @Override
            public void onPause() {
                super.onPause();
                Log.i("sqd", "onPause: ");
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                // The toggle is called only while the player is playing, so a pause request on an
                // idle player leaves it untouched; the event then reports whatever state results.
                if (utils.isPlaying()) {
                    utils.PlayOrPause();
                }
                if (utils.isPlaying()) {
                    EventBus.getDefault().post(new onMediaChangeItemEvent(1));
                } else {
                    EventBus.getDefault().post(new onMediaChangeItemEvent(0));
                }
            }


            @Override
            public void onStop() {
                super.onStop();
                Log.i("sqd", "onStop: ");
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                EventBus.getDefault().post(new onMediaChangeItemEvent(0));
                utils.stop();

            }


            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Log.i("sqd", "onSkipToNext: "+positionPlay);
                // Wraps around: with 3 items, index 2 becomes 0. With an empty list size-1 is -1,
                // so the index is set to 0.
                if (positionPlay < mMediaList.size()-1){
                    positionPlay++;
                }else {
                    positionPlay = 0;
                }
                // Metadata arrives later, when Glide finishes loading the artwork, while play()
                // runs onPlay for the new index right away; MediaServiceEvent tells listeners
                // which index is now current.
                getMetadata(positionPlay, metadatacompat->MediaPlaybackService.this.mMediaSession.setMetadata(metadatacompat));
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                mMediaSession.getController().getTransportControls().play();
                EventBus.getDefault().post(new MediaServiceEvent(positionPlay));
            }


            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Log.i("sqd", "onSkipToPrevious: "+positionPlay);
                // No wrap backwards: at index 0 the first item is replayed.
                if (positionPlay > 0){
                    positionPlay--;
                }else {
                    positionPlay =  0;
                }
                getMetadata(positionPlay, metadatacompat-> mMediaSession.setMetadata(metadatacompat));
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                mMediaSession.getController().getTransportControls().play();
                EventBus.getDefault().post(new MediaServiceEvent(positionPlay));
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
                Log.i("sqd", "onSeekTo: ");

                // Only moves the player's position; no playback state is published here.
                utils.setProgressTo((int) pos);
            }

            @Override
            public void onPrepare() {
                super.onPrepare();
                Log.i("sqd", "onPrepare: ");
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                // Default handling from super runs, and false is still returned to the session.
                super.onMediaButtonEvent(mediaButtonIntent);
                Log.i("sqd", "onMediaButtonEvent: ");
                return false;
            }

            @Override
            public void onAddQueueItem(MediaDescriptionCompat description) {
                super.onAddQueueItem(description);
                Log.i("sqd", "onAddQueueItem: ");
            }

            @Override
            public void onRemoveQueueItem(MediaDescriptionCompat description) {
                super.onRemoveQueueItem(description);
                Log.i("sqd", "onRemoveQueueItem: ");
            }

            @Override
            public void onCustomAction(@NonNull String action, @Nullable Bundle extras) {
                super.onCustomAction(action, extras);
                Log.i("sqd", "onCustomAction: ");

                // Action strings not listed here are ignored.
                switch (action) {
                    case "com.cyvalia.xiaofan.CUSTOM_COMMAND":
                        // Type "1" carries StoryChildList entries; each keeps its audio URL and
                        // English name, and uses the bundle's shared "icon" when its own image URL
                        // is null or empty.
                        if (extras.getString("type", "0").equals("1")) {
                            String icon = extras.getString("icon");
                            mMediaList = new ArrayList<>();
                            List<StoryChildList> obj1 = (List<StoryChildList>) extras.getSerializable("data");
                            for (int i = 0; i < obj1.size(); i++) {
                                LepMainLearnRecommendPojo item = new LepMainLearnRecommendPojo();
                                item.setAudioUrl(obj1.get(i).getAudioUrl());
                                item.setResourceName(obj1.get(i).getEnName());
                                if (obj1.get(i).getImgUrl() != null && !obj1.get(i).getImgUrl().equals("")) {
                                    item.setIcon(obj1.get(i).getImgUrl());
                                } else {
                                    item.setIcon(icon);
                                }
                                mMediaList.add(item);
                            }
                        } else if (extras.getString("type", "0").equals("2")) {
                            String icon = extras.getString("icon");
                            boolean isHaveTemplateCode = extras.getBoolean("isHaveTemplateCode", false);
                            mMediaList = new ArrayList<>();
                            List<TemplateOutList> obj1 = (List<TemplateOutList>) extras.getSerializable("data");
                            for (int i = 0; i < obj1.size(); i++) {
                                LepMainLearnRecommendPojo item = new LepMainLearnRecommendPojo();
                                if (obj1.get(i).getTitle() != null && !obj1.get(i).getTitle().equals("")) {
                                    item.setResourceName(obj1.get(i).getTitle());
                                } else {
                                    item.setResourceName(obj1.get(i).getEnName());
                                }
                                if (isHaveTemplateCode) {
                                    item.setAudioUrl(obj1.get(i).getChildList().get(0).getAudioUrl());
                                } else {
                                    item.setAudioUrl(obj1.get(i).getAudioUrl());
                                }
                                if (obj1.get(i).getImgUrl() != null && !obj1.get(i).getImgUrl().equals("")) {
                                    item.setIcon(obj1.get(i).getImgUrl());
                                } else {
                                    item.setIcon(icon);
                                }
                                mMediaList.add(item);
                            }
                        } else {
                            // Any other type, including a missing one (default "0"), expects the
                            // bundle to hold LepMainLearnRecommendPojo items already.
                            mMediaList = (List<LepMainLearnRecommendPojo>) extras.getSerializable("data");
                        }
                        // Start index defaults to 0; hasSeek is read before play() so the prepare
                        // listener of this track can consume it.
                        positionPlay = extras.getInt("positionPlay", 0);
                        hasSeek = extras.getBoolean("hasSeek",false);
                        getMetadata(positionPlay, metadatacompat->MediaPlaybackService.this.mMediaSession.setMetadata(metadatacompat));
                        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        mMediaSession.getController().getTransportControls().play();
                        break;
                    case "positionPlay":
                        // A missing key yields 0 from Bundle.getInt; the list is left as it was,
                        // only the index changes.
                        positionPlay = extras.getInt("positionPlay");
                        if (positionPlay >= mMediaList.size()){
                            return;
                        }
                        getMetadata(positionPlay, metadatacompat-> mMediaSession.setMetadata(metadatacompat));
                        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        mMediaSession.getController().getTransportControls().play();
                        break;
                    case "play_state":
                        // Starts playback when the player is idle and the requested value is not
                        // 2; otherwise pauses. A missing key gives -1, which makes this a plain
                        // toggle.
                        int playState = extras.getInt("play_state", -1);
                        if (!utils.isPlaying() && playState != 2) {
                            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                            mMediaSession.getController().getTransportControls().play();
                        } else {
                            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                            mMediaSession.getController().getTransportControls().pause();
                        }
                        break;
                    case "isAotu":
                        isAotu = extras.getBoolean("isAotu",true);
                        break;
                    case "isSingle":
                        isSingle = extras.getBoolean("isSingle",false);
                        break;
                    case "Speed":
                        // The speed is read from the "it" key, applied at once and kept for later
                        // onPlay calls and state updates.
                        playSpeed = extras.getFloat("it");
                        utils.setPlaySpeed(playSpeed);
                        break;
                }
            }
        };

        mMediaSession.setCallback(mMediaSessionCallback);
        // Declares that this session handles media buttons, transport controls and queue commands.
        mMediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        mMediaSession.setActive(true);
        setAudioPlay();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root id, with its hints passed back unchanged.
        return new BrowserRoot("root", rootHints);
    }

    /**
     * Nothing is offered through browsing; the playlist reaches the service only via the custom
     * command action.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
    }

    /**
     * Creates the player and wires its completion, progress and prepare listeners; runs once, at
     * the end of onCreate.
     */
    private void setAudioPlay() {
        utils =  new AudioPlayUtils(this,null);
        //设置播放完自动下一首
        utils.setOnAudioPlayCompletion(new AudioPlayUtils.AudioPlayCompletionListener() {
            @Override
            public void AudioPlayOnCompletion() {
                // Auto on and not single: skip to next (wrapping at the end). Auto on and single:
                // replay the current index. Auto off: stop.
                if (isAotu){
                    if (!isSingle){
                        mMediaSession.getController().getTransportControls().skipToNext();
                    }else{
                        mMediaSession.getController().getTransportControls().play();
                    }
                }else{
                    utils.setMediaPlayStop();
                }
            }
        });

        //设置播放时监听
        utils.setOnAudioPlayPlaying(new AudioPlayUtils.AudioPlayPlayingListener() {
            @Override
            public void AudioPlayOnPlaying(int total, int current) {
                // Forwards each progress tick unchanged so UI seek bars can follow.
                EventBus.getDefault().post(new MediaSonMediaSeekBarEvent(total,current));
            }
        });

        utils.setOnAudioPlayPrepare(new AudioPlayUtils.AudioPlayPrepareListener() {
            @Override
            public void AudioPlayOnPrepare() {
                // Returns at once unless the custom command asked for a seek; the flag is cleared
                // before seeking, so later prepares of other tracks start from the beginning.
                if (!hasSeek){
                    return;
                }else {
                    hasSeek = false;
                }
                // The saved position is looked up with the current item's audio URL as key,
                // defaulting to 0 when nothing was stored.
                int seek = SharedPrefStuUtils.getInstance(getApplication()).
                        getInt(mMediaList.get(positionPlay).getAudioUrl(),0);
                utils.setProgressTo(seek);
            }
        });


    }

    /**
     * Asynchronous: the callback fires from Glide once the icon loads or fails. With an empty list
     * or pos out of range it never fires, so the session keeps its previous metadata.
     */
    private void getMetadata(int pos, MetadataCallback callback) {
        // 查询数据获得媒体源的其他信息
        if (mMediaList.size() > 0 && pos < mMediaList.size()) {
            Glide.with(this)
                    .asBitmap()
                    .load(mMediaList.get(pos).getIcon())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource,
                                                    @Nullable Transition<? super Bitmap> transition) {
                            // The media id is the list index as text, e.g. "2" for the third item.
                            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(pos))
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mMediaList.get(pos).getResourceName())
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, resource).build();
                            callback.onMetadataReady(metadata);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Without artwork the title is still published, so a missing or broken
                            // icon does not hold back the track name.
                            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(pos))
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mMediaList.get(pos).getResourceName()).build();
                            callback.onMetadataReady(metadata);
                        }
                    });
        }
    }

    /**
     * These five actions are what controllers are told they may send.
     */
    private long getAvailableActions() {
        // 指定我们支持的回调操作
        long actions = PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        return actions;
    }

    /**
     * The position is reported as unknown, so controllers get no elapsed time from this state; the
     * rate is the current playSpeed.
     */
    private void updatePlaybackState(int state) {
        // 更新Playback State
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions())
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, playSpeed);
        mMediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Receives metadata built in getMetadata; each caller here sets it on the session.
     */
    public interface MetadataCallback {
        void onMetadataReady(MediaMetadataCompat metadata);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        utils.DeleteClass();
        if (mMediaSession!=null){
            mMediaSession.release();
        }
    }
}
