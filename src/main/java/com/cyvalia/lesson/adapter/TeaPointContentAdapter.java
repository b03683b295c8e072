/*
 * Shows each string of a teaching point's content in one text view. Empty entries hide their view,
 * so they take no space in the list.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.lesson.R;

import java.util.List;

public class TeaPointContentAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    /**
     * Set only by the three-argument constructor and not read in convert. With the two-argument
     * constructor it stays null.
     */
    private Context context;
    public TeaPointContentAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }
    public TeaPointContentAdapter(int layoutResId, List<String> data,Context context) {
        super(layoutResId, data);
        this.context = context;
    }
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvEng = helper.getView(R.id.tvEng);
        // A null or empty string clears and hides the view; only non-empty text
        // makes it visible.
        if (!TextUtils.isEmpty(item)) {
            tvEng.setVisibility(View.VISIBLE);
            tvEng.setText(item);
        } else {
            tvEng.setText("");
            tvEng.setVisibility(View.GONE);
        }
    }
}
