/*
 * Shows a picture book's key words and key sentences in two horizontal lists. Each row's text
 * comes from the PicGlyInfo passed in the arguments, and its image is decoded from a file in
 * getFilePath(). Tapping a row plays that row's audio file from the same folder. One MediaPlayer,
 * created in onCreateView, is shared by both lists and reset on every play. isCanSee, set by
 * setUserVisibleHint, blocks playback while the page is hidden, and hiding the page stops the
 * sound. Adapters exist only for non-empty lists, so setListener must run after init.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.api.entity.practice.VoiceKeySentence;
import com.cyvalia.api.entity.practice.VoiceKeyWord;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.common.util.view.ViewChild;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.utils.FragmentChoseUtils;

import java.io.IOException;
import java.util.List;

/**
 * 关键词和句子
 */

public class GlyContentFragment extends PicBaseFragment {
    private Context context;
    TextView tvWord;
    TextView tvSentence;
    RecyclerView rvWord;
    RecyclerView rvSentence;

    /**
     * The single player behind every word and sentence tap; onDestroyView releases it and sets it
     * to null.
     */
    private MediaPlayer mediaPlayer;
    private PicGlyInfo picGlyInfo;
    private String zipFilePath;
    private String picMediaPath;
    private WordAdapter wordAdapter;
    private SentenceAdapter sentenceAdapter;
    /**
     * Stays false until the pager reports this page visible, so taps do nothing before then.
     */
    private boolean isCanSee = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // picGlyInfo stays null without arguments; init then returns early and both lists
            // remain empty.
            picGlyInfo = (PicGlyInfo) getArguments().getSerializable("PicFragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pic_gly_content, container, false);
        context = getActivity();
        // A new player is created per view; onDestroyView releases it, so a recreated view gets a
        // fresh one.
        mediaPlayer = new MediaPlayer();
        tvWord = view.findViewById(R.id.tvWord);
        tvSentence = view.findViewById(R.id.tvSentence);
        rvWord = view.findViewById(R.id.rvWord);
        rvSentence = view.findViewById(R.id.rvSentence);
        setView();
        init();
        // Runs after init because it attaches listeners only to adapters that init created.
        setListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isCanSee = true;
        } else {
            isCanSee = false;
            // Stops audio when the page is swiped away, so it does not keep playing under another
            // page.
            FragmentChoseUtils.stopPlay(mediaPlayer);
        }
    }

    /**
     * Plays the voice file of the word at this list position, skipping entries with an empty voice
     * name; both the row click and the ivPlay child click use it.
     */
    private void playWord(int position) {
        if (!isCanSee) return;
        if (picGlyInfo != null) {
            String name = picGlyInfo.getVoiceKeyWord().get(position).getVoiceName();
            if (!TextUtils.isEmpty(name)) {
                playContent(name);
            }
        }
    }

    private void setListener() {
        // adapters stay null when there is no data or the list is empty
        if (sentenceAdapter != null) {
            sentenceAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (!isCanSee) return;
                if (picGlyInfo != null) {
                    String name = picGlyInfo.getVoiceKeySentence().get(position).getVoiceName();
                    if (!TextUtils.isEmpty(name)) {
                        playContent(name);
                    }
                }
            });
        }

        if (wordAdapter != null) {
            wordAdapter.setOnItemClickListener((adapter, view, position) -> playWord(position));
            // Child clicks come from ivPlay, which convert registers with addOnClickListener.
            wordAdapter.setOnItemChildClickListener((adapter, view, position) -> playWord(position));
        }
    }

    private void init() {
        if (picGlyInfo == null) {
            return;
        }
        // For example, book name "B" and version "2" give BOOKDOWNLOAD_PATH + "LELstudentPic/B/2".
        zipFilePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic/" + picGlyInfo.getBookName() + "/" + picGlyInfo.getVersion();//path
        rvWord.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvSentence.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setWordAdpater();
        setSentenceAdapter();
    }

    /**
     * The first call creates the adapter only when the sentence list is non-empty; later calls
     * swap data with setNewData. With an empty list the adapter stays null, and setAdapter(null)
     * leaves the RecyclerView blank.
     */
    private void setSentenceAdapter() {
        if (sentenceAdapter == null) {
            if (picGlyInfo.getVoiceKeySentence().size() > 0) {
                sentenceAdapter = new SentenceAdapter(R.layout.pic_sentence_item, picGlyInfo.getVoiceKeySentence());
            }
        } else {
            sentenceAdapter.setNewData(picGlyInfo.getVoiceKeySentence());
        }
        rvSentence.setAdapter(sentenceAdapter);
    }

    /**
     * Same rule as for sentences: the adapter is created on first use only for a non-empty list
     * and is refreshed with setNewData afterwards.
     */
    private void setWordAdpater() {
        if (wordAdapter == null) {
            if (picGlyInfo.getVoiceKeyWord().size() > 0) {
                wordAdapter = new WordAdapter(R.layout.pic_word_item, picGlyInfo.getVoiceKeyWord());
            }
        } else {
            wordAdapter.setNewData(picGlyInfo.getVoiceKeyWord());
        }
        rvWord.setAdapter(wordAdapter);
    }

    //播放语音
    private void playContent(String voiceStr) {
        // Reset returns the player to its idle state, so setDataSource is allowed even after an
        // earlier clip played.
        mediaPlayer.reset();
        // For example, file path "/book" and voice "a.mp3" give "/book/a.mp3".
        String mediaPath = picGlyInfo.getFilePath() + "/" + voiceStr;
        try {
            mediaPlayer.setDataSource(mediaPath);
            // The prepare is synchronous and blocks the UI thread until the file is ready; on
            // IOException the error is only printed and nothing plays.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setView() {
        ViewChild.setTypeFace(getActivity(), tvWord);
        ViewChild.setTypeFace(getActivity(), tvSentence);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Stop, reset and release free the player's native resources before it is set to null.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Binds each word's English and Chinese text and decodes its image from the book folder. It
     * also registers ivPlay as a child click target, which is handled in setListener.
     */
    private class WordAdapter extends BaseQuickAdapter<VoiceKeyWord, BaseViewHolder> {

        public WordAdapter(int layoutResId, @Nullable List<VoiceKeyWord> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VoiceKeyWord item) {
            TextView tvWordEng = helper.getView(R.id.tvWordEng);
            TextView tvWordChi = helper.getView(R.id.tvWordChi);
            ImageView ivWordImg = helper.getView(R.id.ivWordImg);
            ViewChild.setTypeFace(context, (TextView) helper.getView(R.id.tvWordEng));
            ViewChild.setTypeFace(context, (TextView) helper.getView(R.id.tvWordChi));
            tvWordEng.setText(item.getEngText());
            tvWordChi.setText(item.getCnText());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // ARGB_4444 uses two bytes per pixel instead of four, halving the memory used by each
            // row's bitmap.
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            //使用Bitmap加载图片
            Bitmap bitmap = BitmapFactory.decodeFile(picGlyInfo.getFilePath() + "/" + item.getImgName(), opts);
            // decodeFile returns null for a missing or unreadable file, which leaves the ImageView
            // empty.
            ivWordImg.setImageBitmap(bitmap);
            helper.addOnClickListener(R.id.ivPlay);
        }
    }

    /**
     * Binds only the English text and an image; no child view is registered, so the whole row's
     * click triggers playback.
     */
    private class SentenceAdapter extends BaseQuickAdapter<VoiceKeySentence, BaseViewHolder> {

        public SentenceAdapter(int layoutResId, @Nullable List<VoiceKeySentence> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VoiceKeySentence item) {
            TextView tvContent = helper.getView(R.id.tvSenContent);
            ImageView ivImg = helper.getView(R.id.ivSenImg);
            ViewChild.setTypeFace(context, (TextView) helper.getView(R.id.tvSenContent));
            tvContent.setText(item.getEngText());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            String iConPath = picGlyInfo.getFilePath() + "/" + item.getImgName();
            // Logs each sentence image path, which helps trace missing image files.
            LogUtil.e("TAGIConPath", iConPath);
            Bitmap bitmap = BitmapFactory.decodeFile(iConPath, opts);
            ivImg.setImageBitmap(bitmap);
        }
    }
}
