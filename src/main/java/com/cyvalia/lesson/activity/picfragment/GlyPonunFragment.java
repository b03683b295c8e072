/*
 * Shows one picture-book page image, decoded from a file named by the PicGlyInfo passed in the
 * arguments. onCreate reads the argument, and onCreateView decodes the image into the image view.
 */
package com.cyvalia.lesson.activity.picfragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvalia.api.entity.practice.PicGlyInfo;
import com.cyvalia.lesson.R;

/**
 * 绘本跟读页：只显示本页的绘本图片，原音播放、录音和评分由宿主页面负责
 */
public class GlyPonunFragment extends PicBaseFragment {

    ImageView ivBookImg;

    private PicGlyInfo picGlyInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, picGlyInfo stays null and initView leaves the image empty.
        if (getArguments() != null) {
            picGlyInfo = (PicGlyInfo) getArguments().getSerializable("PicFragmentData");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pic_gly_ponun, container, false);
        ivBookImg = (ImageView) view.findViewById(R.id.ivBookImg);
        // Called only after ivBookImg is found, since initView writes into it.
        initView();
        return view;
    }

    private void initView() {
        if (picGlyInfo != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // ARGB_4444 每像素2字节，比ARGB_8888省一半内存
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            // The path is filePath, a slash and bgImgName. BitmapFactory.decodeFile returns null
            // when the file cannot be decoded, which leaves the image cleared.
            Bitmap bitmap = BitmapFactory.decodeFile(picGlyInfo.getFilePath() + "/" + picGlyInfo.getBgImgName(), opts);
            ivBookImg.setImageBitmap(bitmap);
        }
    }
}
