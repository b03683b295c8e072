/*
 * Lays out and marks the answer options of a multiple-choice question that has at most four
 * options, in four display styles: images, text on a background, large text inside row layouts,
 * and text on per-letter images. Each style has a pair of static methods. The show method reads an
 * option count, shows that many option views and hides the rest, then fills each visible view from
 * the option list by position. The change method highlights the view for the chosen letter, resets
 * the other three, and returns the result of getAswerResult, which compares that letter with the
 * correct answer on the first question in the list. No state is kept between calls.
 */
package com.cyvalia.lesson.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvalia.api.entity.lep.QuestionBankDetailOutList;
import com.cyvalia.api.entity.lesson.apiQuestion;
import com.cyvalia.common.R;

import java.util.List;

/**
 * Holds only static methods and no fields, so each call acts only on the views and lists passed to
 * it.
 */
public class fragmentCommonUtils {

    /**
     * 图示形式的item 选择
     */
    public static void imgChoseShow(Context context, int items, List<QuestionBankDetailOutList> mList,
                                    ImageView ivQtA,ImageView ivQtB,ImageView ivQtC,TextView ivQtCIndex,ImageView ivQtD,TextView ivQtDIndex
    ){
        // The items value picks how many of the four slots are shown, from 1 to 4, and option i is
        // read from mList.get(i). mList must hold at least items entries; for example, items 3
        // with a two-entry list throws IndexOutOfBoundsException at get(2), after the visibility
        // changes have already been applied.
        if (items==1){
            ivQtA.setVisibility(View.VISIBLE);
            ivQtB.setVisibility(View.GONE);
            ivQtC.setVisibility(View.GONE);
            // Only slots C and D come with a separate index TextView, and each is shown or hidden
            // together with its image, so the index and the image of one slot always share a
            // state.
            ivQtCIndex.setVisibility(View.GONE);
            ivQtD.setVisibility(View.GONE);
            ivQtDIndex.setVisibility(View.GONE);
            // The string from getOptionValueType is given to Glide as the image source, fitted
            // inside the view with fitCenter. The request goes through the application context, so
            // it is not tied to the lifecycle of a particular activity or fragment.
            Glide.with(context.getApplicationContext()).load(mList.get(0).getOptionValueType()).fitCenter().into(ivQtA);
        }else
        if (items==2){
            ivQtA.setVisibility(View.VISIBLE);
            ivQtB.setVisibility(View.VISIBLE);
            ivQtC.setVisibility(View.GONE);
            ivQtCIndex.setVisibility(View.GONE);
            ivQtD.setVisibility(View.GONE);
            ivQtDIndex.setVisibility(View.GONE);
            Glide.with(context.getApplicationContext()).load(mList.get(0).getOptionValueType()).fitCenter().into(ivQtA);
            Glide.with(context.getApplicationContext()).load(mList.get(1).getOptionValueType()).fitCenter().into(ivQtB);
        }else
        if (items==3){
            ivQtA.setVisibility(View.VISIBLE);
            ivQtB.setVisibility(View.VISIBLE);
            ivQtC.setVisibility(View.VISIBLE);
            ivQtCIndex.setVisibility(View.VISIBLE);
            ivQtD.setVisibility(View.GONE);
            ivQtDIndex.setVisibility(View.GONE);
            Glide.with(context.getApplicationContext()).load(mList.get(0).getOptionValueType()).fitCenter().into(ivQtA);
            Glide.with(context.getApplicationContext()).load(mList.get(1).getOptionValueType()).fitCenter().into(ivQtB);
            Glide.with(context.getApplicationContext()).load(mList.get(2).getOptionValueType()).fitCenter().into(ivQtC);
        }else
        if (items==4){
            ivQtA.setVisibility(View.VISIBLE);
            ivQtB.setVisibility(View.VISIBLE);
            ivQtC.setVisibility(View.VISIBLE);
            ivQtCIndex.setVisibility(View.VISIBLE);
            ivQtD.setVisibility(View.VISIBLE);
            ivQtDIndex.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext()).load(mList.get(0).getOptionValueType()).fitCenter().into(ivQtA);
            Glide.with(context.getApplicationContext()).load(mList.get(1).getOptionValueType()).fitCenter().into(ivQtB);
            Glide.with(context.getApplicationContext()).load(mList.get(2).getOptionValueType()).fitCenter().into(ivQtC);
            Glide.with(context.getApplicationContext()).load(mList.get(3).getOptionValueType()).fitCenter().into(ivQtD);
        }else{
            // Any count outside 1 to 4, such as 0, a negative number or 5, hides all six views and
            // reads nothing from mList, so an empty or null list does not fail on this path.
            ivQtA.setVisibility(View.GONE);
            ivQtB.setVisibility(View.GONE);
            ivQtC.setVisibility(View.GONE);
            ivQtCIndex.setVisibility(View.GONE);
            ivQtD.setVisibility(View.GONE);
            ivQtDIndex.setVisibility(View.GONE);

        }

    }

    /**
     * Marks the chosen image option and scores it. chose is compared with equals, so a null chose
     * throws NullPointerException. An empty string clears every highlight and returns -1. "A" to
     * "D" highlight one view. Any other value, such as "a" or "E", changes no background and also
     * returns -1.
     */
    public static int imgItemChangeShow(Context context,String chose, List<apiQuestion> queModels,
                                        ImageView ivQtA,ImageView ivQtB,ImageView ivQtC,
                                        ImageView ivQtD
    ){
        int result = -1;
        if (chose.equals("")) {
            // In the empty-choice case the answer list is never read, so an empty queModels does
            // not fail here.
            ivQtA.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
            ivQtB.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
            ivQtC.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
            ivQtD.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
        } else {
            if (chose.equals("A")) {
                // Each branch sets all four backgrounds, not only the chosen one, so the highlight
                // from a previous choice is cleared. Exactly one view is marked after any A to D
                // call.
                ivQtA.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                ivQtB.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtC.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtD.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                // Scoring happens only after the backgrounds are set. If queModels is empty,
                // getAswerResult throws, but the highlight is already visible.
                result=fragmentCommonUtils.getAswerResult(queModels,"A");
            } else if (chose.equals("B")) {
                ivQtA.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtB.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                ivQtC.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtD.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"B");
            } else if (chose.equals("C")) {
                ivQtA.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtB.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtC.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                ivQtD.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"C");
            } else if (chose.equals("D")) {
                ivQtA.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtB.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtC.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                ivQtD.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                result=fragmentCommonUtils.getAswerResult(queModels,"D");
            }
        }
        // -1 means either that nothing was chosen or that the question has no correct answer, so a
        // caller cannot tell these two cases apart from the value alone.
        return result;
    }

    /**
     * 带有背景的形式展示
     */
    public static void textBgChoseShow(Context context, int items, List<QuestionBankDetailOutList> mList,
                                       TextView tvQtBgA,TextView tvQtBgB,TextView tvQtBgC, TextView ivQtBgCIndex,TextView tvQtBgD, TextView ivQtBgDIndex){

        // Follows the same count-to-visibility rule as imgChoseShow, but puts the option string
        // into TextViews as text instead of loading it as an image.
        if (items==1){
            tvQtBgA.setVisibility(View.VISIBLE);
            tvQtBgB.setVisibility(View.GONE);
            tvQtBgC.setVisibility(View.GONE);
            ivQtBgCIndex.setVisibility(View.GONE);
            tvQtBgD.setVisibility(View.GONE);
            ivQtBgDIndex.setVisibility(View.GONE);

            // The text size is set from the same option string before that string becomes the
            // view's text, so both calls must get the same value.
            FragmentChoseUtils.setTextSizeAnser(mList.get(0).getOptionValueType(),tvQtBgA ,context);
            tvQtBgA.setText(mList.get(0).getOptionValueType());
        }else
        if (items==2){
            tvQtBgA.setVisibility(View.VISIBLE);
            tvQtBgB.setVisibility(View.VISIBLE);
            tvQtBgC.setVisibility(View.GONE);
            ivQtBgCIndex.setVisibility(View.GONE);
            tvQtBgD.setVisibility(View.GONE);
            ivQtBgDIndex.setVisibility(View.GONE);

            FragmentChoseUtils.setTextSizeAnser(mList.get(0).getOptionValueType(),tvQtBgA ,context);
            tvQtBgA.setText(mList.get(0).getOptionValueType());
            FragmentChoseUtils.setTextSizeAnser(mList.get(1).getOptionValueType(),tvQtBgB ,context);
            tvQtBgB.setText(mList.get(1).getOptionValueType());
        }else
        if (items==3){
            tvQtBgA.setVisibility(View.VISIBLE);
            tvQtBgB.setVisibility(View.VISIBLE);
            tvQtBgC.setVisibility(View.VISIBLE);
            ivQtBgCIndex.setVisibility(View.VISIBLE);
            tvQtBgD.setVisibility(View.GONE);
            ivQtBgDIndex.setVisibility(View.GONE);

            FragmentChoseUtils.setTextSizeAnser(mList.get(0).getOptionValueType(),tvQtBgA ,context);
            tvQtBgA.setText(mList.get(0).getOptionValueType());
            FragmentChoseUtils.setTextSizeAnser(mList.get(1).getOptionValueType(),tvQtBgB ,context);
            tvQtBgB.setText(mList.get(1).getOptionValueType());
            FragmentChoseUtils.setTextSizeAnser(mList.get(2).getOptionValueType(),tvQtBgC ,context);
            tvQtBgC.setText(mList.get(2).getOptionValueType());
        }else
        if (items==4){
            tvQtBgA.setVisibility(View.VISIBLE);
            tvQtBgB.setVisibility(View.VISIBLE);
            tvQtBgC.setVisibility(View.VISIBLE);
            ivQtBgCIndex.setVisibility(View.VISIBLE);
            tvQtBgD.setVisibility(View.VISIBLE);
            ivQtBgDIndex.setVisibility(View.VISIBLE);

            FragmentChoseUtils.setTextSizeAnser(mList.get(0).getOptionValueType(),tvQtBgA ,context);
            tvQtBgA.setText(mList.get(0).getOptionValueType());
            FragmentChoseUtils.setTextSizeAnser(mList.get(1).getOptionValueType(),tvQtBgB ,context);
            tvQtBgB.setText(mList.get(1).getOptionValueType());
            FragmentChoseUtils.setTextSizeAnser(mList.get(2).getOptionValueType(),tvQtBgC ,context);
            tvQtBgC.setText(mList.get(2).getOptionValueType());

            // Slot D gets the same sizing-then-text pair as the other slots. Any change to the
            // sizing rule must be made in all ten sizing calls across the four branches.
            FragmentChoseUtils.setTextSizeAnser(mList.get(3).getOptionValueType(),tvQtBgD ,context);
            tvQtBgD.setText(mList.get(3).getOptionValueType());
        }else{
            // As in the other show methods, an out-of-range count hides everything and leaves the
            // existing text in the views unchanged.
            tvQtBgA.setVisibility(View.GONE);
            tvQtBgB.setVisibility(View.GONE);
            tvQtBgC.setVisibility(View.GONE);
            ivQtBgCIndex.setVisibility(View.GONE);
            tvQtBgD.setVisibility(View.GONE);
            ivQtBgDIndex.setVisibility(View.GONE);

        }

    }

    /**
     * Same selection and scoring flow as imgItemChangeShow, using the same two drawables, but
     * applied to the text-on-background views. Unknown letters again leave every background
     * unchanged and return -1.
     */
    public static int textBgItemChangeShow(Context context, String chose, List<apiQuestion> queModels,
                                           TextView tvQtBgA,TextView tvQtBgB,TextView tvQtBgC, TextView tvQtBgD){
        int result = -1;
        // A null chose throws here, before any view is touched.
        if (chose.equals("")) {
            tvQtBgA.setBackground(context.getResources().getDrawable( R.drawable.img_bg ));
            tvQtBgB.setBackground(context.getResources().getDrawable( R.drawable.img_bg ));
            tvQtBgC.setBackground(context.getResources().getDrawable( R.drawable.img_bg ));
            tvQtBgD.setBackground(context.getResources().getDrawable( R.drawable.img_bg ));
        } else {
            // Marking one letter always resets the other three, so repeated taps on different
            // letters leave only the latest one highlighted.
            if (chose.equals("A")) {
                tvQtBgA.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                tvQtBgB.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgC.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgD.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"A");
            } else if (chose.equals("B")) {
                tvQtBgA.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgB.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                tvQtBgC.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgD.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"B");
            } else if (chose.equals("C")) {
                tvQtBgA.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgB.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgC.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                tvQtBgD.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"C");
            } else if (chose.equals("D")) {
                tvQtBgA.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgB.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgC.setBackground(context.getResources().getDrawable(R.drawable.img_bg));
                tvQtBgD.setBackground(context.getResources().getDrawable(R.drawable.img_bg_chose));
                result=fragmentCommonUtils.getAswerResult(queModels,"D");
            }
        }
        return result;
    }

    /**
     * 大文本的形式选择
     */
    public static void textChoseShow(int items, List<QuestionBankDetailOutList> mList,
                                     TextView textMsg1,TextView textMsg2,TextView textMsg3,TextView textMsg4,
                                     LinearLayout l1,LinearLayout l2,LinearLayout l3,LinearLayout l4
    ){

        // Shows or hides the LinearLayout rows that contain the text views instead of the text
        // views themselves. For this reason no Context is needed. l1 to l4 must be the containers
        // of textMsg1 to textMsg4 for the visibility to match the text.
        if (items==1){
            l1.setVisibility(View.VISIBLE);
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
            l4.setVisibility(View.GONE);
            textMsg1.setText(mList.get(0).getOptionValueType());
        }else
        if (items==2){
            l1.setVisibility(View.VISIBLE);
            l2.setVisibility(View.VISIBLE);
            l3.setVisibility(View.GONE);
            l4.setVisibility(View.GONE);
            textMsg1.setText(mList.get(0).getOptionValueType());
            textMsg2.setText(mList.get(1).getOptionValueType());
        }else
        if (items==3){
            l1.setVisibility(View.VISIBLE);
            l2.setVisibility(View.VISIBLE);
            l3.setVisibility(View.VISIBLE);
            l4.setVisibility(View.GONE);
            textMsg1.setText(mList.get(0).getOptionValueType());
            textMsg2.setText(mList.get(1).getOptionValueType());
            textMsg3.setText(mList.get(2).getOptionValueType());
        }else
        if (items==4){
            l1.setVisibility(View.VISIBLE);
            l2.setVisibility(View.VISIBLE);
            l3.setVisibility(View.VISIBLE);
            l4.setVisibility(View.VISIBLE);
            textMsg1.setText(mList.get(0).getOptionValueType());
            textMsg2.setText(mList.get(1).getOptionValueType());
            textMsg3.setText(mList.get(2).getOptionValueType());
            textMsg4.setText(mList.get(3).getOptionValueType());
        }else{
            // Hiding only the rows keeps the old text in textMsg1 to textMsg4. A later call with a
            // valid count overwrites only the slots it fills.
            l1.setVisibility(View.GONE);
            l2.setVisibility(View.GONE);
            l3.setVisibility(View.GONE);
            l4.setVisibility(View.GONE);
        }

    }


    /**
     * Unlike the other change methods, only the empty string gives the unselected state. Every
     * other non-empty value reaches one of the four branches, so this method returns -1 only for
     * "" or when the correct answer is empty.
     */
    public static int textItemChangeShow(Context context,String chose, List<apiQuestion> queModels,
                                         TextView textMsg1,TextView textMsg2,TextView textMsg3,
                                         TextView textMsg4
    ){

        int result = -1;
        if (chose.equals("")) {
            // The resets run in the order 3, 1, 2, 4. Each call sets one view independently, so
            // this order has no effect on the result.
            textMsg3.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
            textMsg1.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
            textMsg2.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
            textMsg4.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
        } else {
            if (chose.equals("A")) {
                textMsg3.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                // The highlighted row uses a different drawable from the image styles. The other
                // rows use the unchosen drawable, not img_bg.
                textMsg1.setBackground(context.getResources().getDrawable(R.drawable.rectangle_so_fdc16b_trbr5));
                textMsg2.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg4.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"A");
            } else if (chose.equals("B")) {
                textMsg3.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg1.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg2.setBackground(context.getResources().getDrawable(R.drawable.rectangle_so_fdc16b_trbr5));
                textMsg4.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"B");
            } else if (chose.equals("C")) {
                textMsg3.setBackground(context.getResources().getDrawable(R.drawable.rectangle_so_fdc16b_trbr5));
                textMsg1.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg2.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg4.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                result=fragmentCommonUtils.getAswerResult(queModels,"C");
            } else {
                // any other choice is treated as "D"
                textMsg3.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg1.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg2.setBackground(context.getResources().getDrawable(R.drawable.txtunchose_bg));
                textMsg4.setBackground(context.getResources().getDrawable(R.drawable.rectangle_so_fdc16b_trbr5));
                // The score uses the literal "D", not chose. For example, with chose "E" and
                // correct answer "D", the fourth row is highlighted and the method returns 1.
                result=fragmentCommonUtils.getAswerResult(queModels,"D");
            }
        }
        return result;
    }

    /**
     * 带有图片带有背景的形式展示
     */
    public static void textImgBgChoseShow(int items, List<QuestionBankDetailOutList> mList,
                                       TextView tvQtA,TextView tvQtB,TextView tvQtC, TextView tvQtD){

        // Same count rule as the other show methods, but with one TextView per slot. There is no
        // separate index view and no text sizing.
        if (items==1){
            tvQtA.setVisibility(View.VISIBLE);
            tvQtB.setVisibility(View.GONE);
            tvQtC.setVisibility(View.GONE);
            tvQtD.setVisibility(View.GONE);

            tvQtA.setText(mList.get(0).getOptionValueType());
        }else
        if (items==2){
            tvQtA.setVisibility(View.VISIBLE);
            tvQtB.setVisibility(View.VISIBLE);
            tvQtC.setVisibility(View.GONE);
            tvQtD.setVisibility(View.GONE);

            tvQtA.setText(mList.get(0).getOptionValueType());
            tvQtB.setText(mList.get(1).getOptionValueType());
        }else
        if (items==3){
            tvQtA.setVisibility(View.VISIBLE);
            tvQtB.setVisibility(View.VISIBLE);
            tvQtC.setVisibility(View.VISIBLE);
            tvQtD.setVisibility(View.GONE);

            tvQtA.setText(mList.get(0).getOptionValueType());
            tvQtB.setText(mList.get(1).getOptionValueType());
            tvQtC.setText(mList.get(2).getOptionValueType());
        }else
        if (items==4){
            tvQtA.setVisibility(View.VISIBLE);
            tvQtB.setVisibility(View.VISIBLE);
            tvQtC.setVisibility(View.VISIBLE);
            tvQtD.setVisibility(View.VISIBLE);

            // Option text for all four slots is written as-is. The letter appearance comes from
            // the background images that textImgBgItemChangeShow sets, not from this text.
            tvQtA.setText(mList.get(0).getOptionValueType());
            tvQtB.setText(mList.get(1).getOptionValueType());
            tvQtC.setText(mList.get(2).getOptionValueType());

            tvQtD.setText(mList.get(3).getOptionValueType());

        }else{
            // With an out-of-range count, all four views are hidden and their text is left
            // unchanged.
            tvQtA.setVisibility(View.GONE);
            tvQtB.setVisibility(View.GONE);
            tvQtC.setVisibility(View.GONE);
            tvQtD.setVisibility(View.GONE);

        }

    }

    /**
     * Each of the four views uses its own letter image in both the chosen and the unchosen state.
     * The view passed as tvQtA must be the A slot, or the wrong letter appears.
     */
    public static int textImgBgItemChangeShow(Context context,String chose, List<apiQuestion> queModels,
                                           TextView tvQtA,TextView tvQtB,TextView tvQtC, TextView tvQtD){
        int result = -1;
        if (chose.equals("")) {
            // The empty choice sets each view to its own unchosen image and returns -1 without
            // reading queModels.
            tvQtA.setBackground(context.getResources().getDrawable( R.mipmap.img_a_unchoice ));
            tvQtB.setBackground(context.getResources().getDrawable( R.mipmap.img_b_unchoice ));
            tvQtC.setBackground(context.getResources().getDrawable( R.mipmap.img_c_unchoice ));
            tvQtD.setBackground(context.getResources().getDrawable( R.mipmap.img_d_unchoice ));
        } else {
            if (chose.equals("A")) {
                // The chosen view gets its chosen image and the other three get their own unchosen
                // images, so the previous selection is cleared.
                tvQtA.setBackground(context.getResources().getDrawable(R.mipmap.img_a_choice));
                tvQtB.setBackground(context.getResources().getDrawable(R.mipmap.img_b_unchoice));
                tvQtC.setBackground(context.getResources().getDrawable(R.mipmap.img_c_unchoice));
                tvQtD.setBackground(context.getResources().getDrawable(R.mipmap.img_d_unchoice));
                result=fragmentCommonUtils.getAswerResult(queModels,"A");
            } else if (chose.equals("B")) {
                tvQtA.setBackground(context.getResources().getDrawable(R.mipmap.img_a_unchoice));
                tvQtB.setBackground(context.getResources().getDrawable(R.mipmap.img_b_choice));
                tvQtC.setBackground(context.getResources().getDrawable(R.mipmap.img_c_unchoice));
                tvQtD.setBackground(context.getResources().getDrawable(R.mipmap.img_d_unchoice));
                result=fragmentCommonUtils.getAswerResult(queModels,"B");
            } else if (chose.equals("C")) {
                tvQtA.setBackground(context.getResources().getDrawable(R.mipmap.img_a_unchoice));
                tvQtB.setBackground(context.getResources().getDrawable(R.mipmap.img_b_unchoice));
                tvQtC.setBackground(context.getResources().getDrawable(R.mipmap.img_c_choice));
                tvQtD.setBackground(context.getResources().getDrawable(R.mipmap.img_d_unchoice));
                // As in the other change methods, a value other than A to D skips every branch, so
                // the backgrounds keep their previous state and -1 is returned.
                result=fragmentCommonUtils.getAswerResult(queModels,"C");
            } else if (chose.equals("D")) {
                tvQtA.setBackground(context.getResources().getDrawable(R.mipmap.img_a_unchoice));
                tvQtB.setBackground(context.getResources().getDrawable(R.mipmap.img_b_unchoice));
                tvQtC.setBackground(context.getResources().getDrawable(R.mipmap.img_c_unchoice));
                tvQtD.setBackground(context.getResources().getDrawable(R.mipmap.img_d_choice));
                result=fragmentCommonUtils.getAswerResult(queModels,"D");
            }
        }
        return result;
    }

    /**
     * 获取当前答案是否正确
     * @return 1 if correct, 0 if wrong, -1 if there is no correct answer
     */
    private static int getAswerResult(List<apiQuestion> queModels, String chose){
        // Starts at 0, so any non-matching choice against a non-empty correct answer is scored as
        // wrong.
        int result = 0;
        // Only the first question in the list is consulted and the rest are ignored. An empty list
        // throws IndexOutOfBoundsException, and a null first element throws NullPointerException.
        String corrAns = queModels.get(0).getCorrectAnswer();
        // TextUtils.isEmpty is true for both null and "". In either case the method returns -1
        // before chose is compared, so a choice can never be scored on a question with no answer.
        if (!TextUtils.isEmpty(corrAns)){
            // The comparison is exact and case-sensitive. For example, chose "A" against correct
            // answer "a", "A " or "AB" gives 0. Since callers pass only single capital letters, a
            // multi-letter correct answer is never matched.
            if (chose.equals(corrAns)) {
                result = 1;
            }
        }else{
            // Returns early, so -1 is never overwritten by the 0 or 1 logic below.
            return -1;
        }
        return result;
    }

}
