/*
 * Runs a colour-fill question: the user picks a colour swatch from a list, then taps invisible
 * regions laid over a picture, and each tapped region is painted and its pairing stored as an
 * answer. onCreate reads the Question, onCreateView binds the views and calls initData, and
 * initData fills the swatch list, starts optional audio and posts the image load until after
 * layout. The swatch click stores the chosen colour in textPost, which region taps then read.
 * Region taps rebuild the answer list of the first QTDrag held in the inherited detail object.
 */
package com.cyvalia.lesson.fragment.opw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.lesson.DragDraw;
import com.cyvalia.api.entity.lesson.HostPost;
import com.cyvalia.api.entity.lesson.PartVo;
import com.cyvalia.api.entity.lesson.Question;
import com.cyvalia.api.entity.lesson.question.QTDrag;
import com.cyvalia.common.lepBase.BaseUploadActivity;
import com.cyvalia.common.util.ToastLepUtils;
import com.cyvalia.common.view.mprogress.NewRoundProgressBar;
import com.cyvalia.lesson.R;
import com.cyvalia.lesson.fragment.BasisQTFragment;

import java.util.ArrayList;
import java.util.List;

public class QTEva2212Fragment extends BasisQTFragment<QTDrag> {

    /**
     * The cast throws ClassCastException if the host activity is not a BaseUploadActivity.
     */
    private BaseUploadActivity context;
    ImageView iv2212PicImg;
    RelativeLayout rl2212PicBg;
    RelativeLayout rl2212PicScal;
    RecyclerView rv2212PicList;
    RelativeLayout rl2212audio;
    /**
     * Tap regions in the same order as the hotspot list, so index i here matches index i in that
     * list; setClickListener depends on this pairing.
     */
    private List<RelativeLayout> rlList;
    /**
     * Size of the bitmap as displayed after fit-scaling, set by initContentImg before the overlay
     * container is built.
     */
    private int imgWR, imgHR;
    private ColorAdapter adapter;
    /**
     * Set only when audio auto-played in initData; setUserVisibleHint replays or stops audio only
     * while this is true.
     */
    private boolean hasStarted = false;
    private PartVo partVo;
    private Question qt;
    NewRoundProgressBar rpb_audio;
    private String audioUrl;
    /**
     * Colour swatch currently selected; null until the user taps one, and region taps are refused
     * while null.
     */
    private HostPost textPost;

    @Override
    public void setFragment() {

    }

    @Override
    public int setLayoutId() {
        // The layout is inflated directly in onCreateView rather than through this id.
        return 0;
    }

    @Override
    public void getParameter(Bundle bundle) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (BaseUploadActivity) getActivity();
        if (getArguments() != null) {
            // Stays null when no arguments were passed, which initData then reports as a data
            // error.
            qt = (Question) getArguments().getSerializable("FragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qteva2212_fragment, container, false);
        iv2212PicImg = (ImageView) view.findViewById(R.id.iv2212PicImg);
        rl2212PicBg = (RelativeLayout) view.findViewById(R.id.rl2212PicBg);
        rl2212PicScal = (RelativeLayout) view.findViewById(R.id.rl2212PicScal);
        rv2212PicList = (RecyclerView) view.findViewById(R.id.rv2212PicList);
        rpb_audio = view.findViewById(R.id.rpb_audio);
        rl2212audio = view.findViewById(R.id.rl2212audio);
        // initData needs every view above to be bound first.
        initData();
        setListener();
        return view;
    }

    private void initData() {
        if (qt == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        partVo = qt.getPartVo();
        rlList = new ArrayList<>();
        if (!TextUtils.isEmpty(qt.getAudioUrl())) {
            audioUrl = qt.getAudioUrl();
            // A play limit of -1 keeps the progress bar's default mode; any other value switches
            // it to mode 1.
            if (qt.getPlayLimit() != -1) {
                rpb_audio.setMode(1);
            }
            rl2212audio.setVisibility(View.VISIBLE);
            // Audio starts on its own only for the first-audio case, and hasStarted records that
            // so visibility changes can replay or stop it.
            if (qt.isFirstAudio()) {
                rpb_audio.playMedia(audioUrl, false);
                hasStarted = true;
            }
        }
        // The part data is checked after the audio setup, so the audio control still shows even
        // when the part is missing.
        if (partVo == null) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
            return;
        }
        if (partVo.getTextList() != null) {
            setAdapter(partVo.getTextList());
        } else {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
        }
        // 图片可能从内存缓存立即回调，要等布局完成后再量图片控件的尺寸
        iv2212PicImg.post(this::setImageAndClick);
    }

    //图片显示
    private void setImageAndClick() {
        // With no image URL or no hotspot list the picture and tap regions are not shown at all.
        if (TextUtils.isEmpty(qt.getImageUrl())) {
            return;
        }
        List<HostPost> leftList = partVo.getHotspotList();
        if (leftList == null) {
            return;
        }
        Glide.with(context).asBitmap().load(qt.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (bitmap == null) {
                    ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.msg_data_error));
                    return;
                }
                iv2212PicImg.setImageBitmap(bitmap);
                double sc = initContentImg(bitmap);
                // The container takes the exact displayed image size and is centred, so hotspot
                // margins are measured from the picture's top-left corner; it is added as the
                // first child of rl2212PicBg.
                RelativeLayout rl = new RelativeLayout(context);
                RelativeLayout.LayoutParams rlLP = new RelativeLayout.LayoutParams(imgWR, imgHR);
                rlLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlLP.addRule(RelativeLayout.CENTER_VERTICAL);
                rl.setLayoutParams(rlLP);
                rl2212PicBg.addView(rl, 0);
                for (int i = 0; i < leftList.size(); i++) {
                    HostPost pad = leftList.get(i);
                    // Hotspot x and y are region centres in bitmap pixels, so the margin subtracts
                    // half the size: with x 200, width 100 and sc 0.5 the region is 50 wide and
                    // its left margin is 100 - 25 = 75.
                    int x = (int) (pad.getX() * sc);
                    int w = (int) (pad.getWidth() * sc);
                    int y = (int) (pad.getY() * sc);
                    int h = (int) (pad.getHigh() * sc);
                    RelativeLayout rlClick = new RelativeLayout(context);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
                    lp.setMargins(x - w / 2, y - h / 2, 0, 0);
                    rlClick.setLayoutParams(lp);
                    rlList.add(rlClick);
                    rl.addView(rlClick);
                    rlClick.setOnClickListener(v -> setClickListener(rlClick, leftList));
                }
            }
        });
    }

    private void setClickListener(RelativeLayout rlClick, List<HostPost> leftList) {
        try {
            // A colour must be chosen before any region can be painted.
            if (textPost == null) {
                ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.colortolow));
                return;
            }
            // Finds the tapped region by identity in rlList, paints it with the selected item's
            // text parsed as a colour, and records that item's pid as the hotspot's answer; fg
            // counts the matches.
            int fg = 0;
            for (int i = 0; i < leftList.size(); i++) {
                RelativeLayout rl = rlList.get(i);
                if (rl == rlClick) {
                    // Color.parseColor throws on a text it cannot parse, and the catch below turns
                    // that into the colorerror toast.
                    rl.setBackgroundColor(Color.parseColor(textPost.getText()));
                    fg++;
                    leftList.get(i).setAnswerPid(textPost.getPId());
                }
            }
            // The sub-result is -1 when the tapped view was not found among the regions and 1
            // otherwise.
            if (fg == 0) {
                detail.getQtList().get(0).setSubResult(-1);
            } else {
                detail.getQtList().get(0).setSubResult(1);
            }

            // The answer list is rebuilt from scratch on every tap, so repainting a region
            // replaces its earlier pairing instead of adding a duplicate.
            ArrayList<DragDraw> answerList = detail.getQtList().get(0).getAnswerList();
            if (answerList.size() != 0) {
                answerList.clear();
            }
            for (int i = 0; i < leftList.size(); i++) {
                HostPost leftPost = leftList.get(i);
                // Hotspots that were never painted have no answer pid and are left out of the
                // answers.
                if (leftPost == null || TextUtils.isEmpty(leftPost.getAnswerPid())) {
                    continue;
                }
                DragDraw dragDraw = new DragDraw();
                //左边的为题目，右边为答案
                dragDraw.setQuestionPid(leftPost.getPId());
                dragDraw.setOptionPid(leftPost.getAnswerPid());
                //添加对象到集合
                answerList.add(dragDraw);
            }
        } catch (Exception e) {
            ToastLepUtils.showShort(context, getString(com.cyvalia.common.R.string.colorerror));
        }
    }

    //动态设置图片的尺寸
    private double initContentImg(Bitmap bitmap) {
        // Fit-inside scaling takes the smaller of the two ratios: a 2000x1000 bitmap in a 1000x600
        // view gives ratios 0.5 and 0.6, so sc is 0.5 and the displayed size is 1000x500.
        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();
        double scaleW = iv2212PicImg.getWidth();
        double scaleH = iv2212PicImg.getHeight();
        double WR = scaleW / imgW;
        double HR = scaleH / imgH;
        double sc = WR > HR ? HR : WR;
        imgWR = (int) (imgW * sc);
        imgHR = (int) (imgH * sc);
        return sc;
    }

    @Override
    public void initQTDetail(ArrayList<QTDrag> qtList) {
        // Exactly one QTDrag is added per question, which is why the click handler always works on
        // index 0 of the question list.
        detail.setQuestionType(qt.getQuestionType());
        QTDrag qtDrag = new QTDrag();
        qtDrag.setQuestionNum(qt.getQuestionNum());
        qtList.add(qtDrag);
    }

    @Override
    public void onClick(View view, int viewID) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible replays auto-started audio from the start; becoming hidden stops and
        // resets it.
        if (isVisibleToUser) {
            if (hasStarted) {
                if (TextUtils.isEmpty(audioUrl)) return;
                rpb_audio.playMedia(audioUrl, false);
            }
        } else {
            if (hasStarted) {
                rpb_audio.stopAndReset();
            }
        }
    }

    private void setAdapter(List<HostPost> textList) {
        // The first call builds the adapter and its click handling; later calls just hand the same
        // list back so swatch sizes refresh after a selection.
        if (adapter == null) {
            adapter = new ColorAdapter(R.layout.color_item, textList);
            rv2212PicList.setLayoutManager(new LinearLayoutManager(context));
            rv2212PicList.setAdapter(adapter);
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                // Clears every selection flag before setting the tapped one, so at most one swatch
                // is drawn as selected.
                textPost = textList.get(position);
                for (int i = 0; i < textList.size(); i++) {
                    textList.get(i).setClicked(false);
                }
                textPost.setClicked(true);
                setAdapter(textList);
            });
        } else {
            adapter.setNewData(textList);
        }
    }

    /**
     * Renders each HostPost as a colour swatch, with its text read as the colour string.
     */
    private class ColorAdapter extends BaseQuickAdapter<HostPost, BaseViewHolder> {
        public ColorAdapter(int contentViewLayoutId, List<HostPost> data) {
            super(contentViewLayoutId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HostPost item) {
            if (item == null) {
                return;
            }
            TextView tvColor = (TextView) helper.getView(R.id.tvColorItemClick);
            // mutate gives this row its own drawable state, so tinting it does not change swatches
            // in other rows that share the same background resource.
            GradientDrawable myGrad = (GradientDrawable) tvColor.getBackground().mutate();
            myGrad.setColor(Color.parseColor(item.getText()));
            tvColor.setBackground(myGrad);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) tvColor.getLayoutParams();
            // The selected swatch is drawn 35dp square and the rest 30dp, which is the only visual
            // mark of the selection.
            if (item.isClicked()) {
                lp.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_35);
                lp.height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_35);
            } else {
                lp.width = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_30);
                lp.height = (int) getResources().getDimension(com.cyvalia.common.R.dimen.dp_30);
            }
            tvColor.setLayoutParams(lp);
        }
    }

    private void setListener() {

    }
}
