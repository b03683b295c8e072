/*
 * Fills the summary page of a picture book from the PicGlyInfo passed in the arguments. It shows
 * the title in a font loaded from assets, three note lines taken from getNoteLists entries 0 to 2,
 * and a background image decoded from the book folder. All of this happens once, in onCreateView
 * through initView, and nothing is refreshed afterwards.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.stetho.common.LogUtil;
import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.common.lepRequest.common.lelConsts;
import com.cyvalia.lesson.R;

/**
 * 绘本列表
 */

public class GlyListFragment extends PicBaseFragment {
    private Context context;
    TextView tvTitle;
    ImageView ivBookImg;
    TextView tvKeyWord;
    TextView tvKeySentence;
    TextView tvPage;
    ImageView ivPicListCar;

    /**
     * When this is null, initView skips everything and the views keep their layout defaults.
     */
    private PicGlyInfo picGlyInfo;
    private String zipFilePath;
    private String titleStr;
    private String wordStr;
    private String wordCount;
    private String sentenceStr;
    private String sentenceCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            picGlyInfo = (PicGlyInfo) getArguments().getSerializable("PicFragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pic_gly_list, container, false);
        context = getActivity();
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        ivBookImg = (ImageView) view.findViewById(R.id.ivBookImg);
        tvKeyWord = (TextView) view.findViewById(R.id.tvKeyWord);
        tvKeySentence = (TextView) view.findViewById(R.id.tvKeySentence);
        tvPage = (TextView) view.findViewById(R.id.tvPage);
        ivPicListCar = (ImageView) view.findViewById(R.id.ivPicListCar);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        initView();
        setListener();
        return view;
    }

    /**
     * Does nothing without book data; otherwise it fills every view in one pass on the UI thread,
     * including a font read and an image decode.
     */
    private void initView() {
        if (picGlyInfo != null) {
            // Paired with the log at the end of this block, so the difference between the two
            // timestamps shows how long the load took.
            LogUtil.e("PicListFragment", "耗时开始：" + System.currentTimeMillis());
            zipFilePath = lelConsts.BOOKDOWNLOAD_PATH + "LELstudentPic/" + picGlyInfo.getBookName() + "/" + picGlyInfo.getVersion();//path
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/AvantGardeLT-Demi.ttf");
            tvTitle.setTypeface(typeface);
            // String concatenation turns a null title into the text "null" instead of throwing.
            tvTitle.setText(""+picGlyInfo.getTitle());
            // Requires getNoteLists to hold at least three entries, used in order for words,
            // sentences and pages. Each line is the number, two spaces, then the text, so 12 and
            // "words" gives "12  words".
            tvKeyWord.setText(picGlyInfo.getNoteLists().get(0).getNoteNumber() + "  " + picGlyInfo.getNoteLists().get(0).getNoteStr());
            tvKeySentence.setText(picGlyInfo.getNoteLists().get(1).getNoteNumber() + "  " + picGlyInfo.getNoteLists().get(1).getNoteStr());
            tvPage.setText(picGlyInfo.getNoteLists().get(2).getNoteNumber() + "  " + picGlyInfo.getNoteLists().get(2).getNoteStr());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // ARGB_4444 halves the bitmap's memory compared with the default four-byte format.
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            //使用Bitmap加载图片
            Bitmap bitmap = BitmapFactory.decodeFile(picGlyInfo.getFilePath() + "/" + picGlyInfo.getBgImgName(), opts);
            ivBookImg.setImageBitmap(bitmap);
            LogUtil.e("PicListFragment", "耗时开始11：" + System.currentTimeMillis());
        }
    }

    private void setListener() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
