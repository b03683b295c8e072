/*
 * Binds logistics timeline rows: date, status and time text, a colored dot and a short line, plus
 * the event text, in which cellphone numbers become tappable links that open the dialer. convert
 * runs for each row, stores the row's text and detected numbers in instance fields, then calls
 * setTextContent, which reads phoneList from those fields. The two must therefore run in that
 * order for the same row. The first row is drawn in the main color and the others in the textTwo
 * color.
 */
package com.cyvalia.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.logistics.LogisticsOuts;
import com.cyvalia.common.util.AppUtils;
import com.cyvalia.user.R;

import java.util.ArrayList;
import java.util.List;

public class LogisticsInfoAdapter extends BaseQuickAdapter<LogisticsOuts, BaseViewHolder> {
    /**
     * Used to start the dialer and show toasts; colors are read through the base class's mContext.
     */
    private Context context;

    public LogisticsInfoAdapter(Context context, int layoutResId, List<LogisticsOuts> data) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * Scratch state for the row being bound; each convert overwrites it, so it is valid only
     * during that bind.
     */
    private String contentStr = "";
    private List<String> phoneList;
    private List<String> telList;
    private List<Integer> phoneIndexList;
    private List<Integer> telIndexList;
    private GradientDrawable gradientDrawable ;
    @Override
    protected void convert(BaseViewHolder helper, LogisticsOuts item) {
        View vShortLine = helper.getView(R.id.vShortLine);
        TextView tvMD = helper.getView(R.id.tvMD);
        TextView tvStatu = helper.getView(R.id.tvStatu);
        ImageView ivIco = helper.getView(R.id.ivIco);
        TextView tvContent = helper.getView(R.id.tvContent);
        if (!TextUtils.isEmpty(item.getContext())) {
            phoneList = new ArrayList<>();
            telList = new ArrayList<>();
            contentStr = item.getContext();
            // phoneList must be filled before setTextContent runs, because the spans are built
            // from it.
            phoneList = AppUtils.checkCellphone(contentStr);
            telList = AppUtils.checkTelephone(contentStr);
            setTextContent(tvContent, contentStr);
        } else {
            // An empty entry clears the recycled row.
            tvContent.setText("");
        }
        // The icon's background must be a GradientDrawable, otherwise this cast throws
        // ClassCastException; setColor below recolors the dot.
        gradientDrawable= ((GradientDrawable)ivIco .getBackground());
        // Appending "" turns each value into a String before it is shown.
        helper.setText(R.id.tvMD, item.getMonthDay() + "")
                .setText(R.id.tvStatu, item.getStatus() + "")
                .setText(R.id.tvHM, item.getHourMinute() + "");

        // Color 0 is fully transparent, so the first row shows no short line and has a
        // main-colored dot and dark text.
        if (helper.getAdapterPosition() == 0) {
            vShortLine.setBackgroundColor(0);
            gradientDrawable.setColor(mContext.getResources().getColor(com.cyvalia.common.R.color.color_main));
            tvMD.setTextColor(mContext.getResources().getColor(com.cyvalia.common.R.color.color_text_m3));
            tvStatu.setTextColor(mContext.getResources().getColor(com.cyvalia.common.R.color.color_text_m3));
        } else {
            // Both branches set every color because recycled rows keep the previous row's styling.
            vShortLine.setBackgroundColor(mContext.getResources().getColor(com.cyvalia.common.R.color.textTwo));
            gradientDrawable.setColor(mContext.getResources().getColor(com.cyvalia.common.R.color.textTwo));
            tvMD.setTextColor(mContext.getResources().getColor(com.cyvalia.common.R.color.textTwo));
            tvStatu.setTextColor(mContext.getResources().getColor(com.cyvalia.common.R.color.textTwo));
        }
    }

    /**
     * Wraps every number in phoneList in a clickable, main-colored, non-underlined span and puts
     * the styled text into the TextView.
     */
    private void setTextContent(TextView tv_common_lawyer, String content) {
        phoneIndexList = new ArrayList<>();
        telList = new ArrayList<>();
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // 设置文字
        for (int i = 0; i < phoneList.size(); i++) {
            // Records where the number first appears in the text.
            phoneIndexList.add(content.indexOf(phoneList.get(i)));
            final int index = i;
            // Each link keeps its own row's number.
            final String phone = phoneList.get(index);
            // 设置部分文字点击事件
            ClickableSpan clickLawyerPhoneSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    callPhone(phone);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getResources().getColor(com.cyvalia.common.R.color.color_main));
                    ds.setUnderlineText(false);
                }
            };
            // The span starts at the number's first occurrence and covers 11 characters, e.g. a
            // number at index 8 gets the range 8 to 19; EXCLUSIVE_EXCLUSIVE stops text inserted at
            // either edge from joining the link.
            style.setSpan(clickLawyerPhoneSpan, content.indexOf(phoneList.get(i)), content.indexOf(phoneList.get(i)) + 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv_common_lawyer.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
        // ClickableSpan.onClick fires only because LinkMovementMethod is set on the view below.
        tv_common_lawyer.setText(style);
        // 开始响应点击事件
        tv_common_lawyer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 打电话
     */
    public void callPhone(final String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start the dialer, such as no app handling ACTION_DIAL, ends in a
            // short toast instead of a crash.
            Toast.makeText(context, context.getString(com.cyvalia.common.R.string.msg_error_cant_call), Toast.LENGTH_SHORT).show();
        }
    }


}
