/*
 * Renders a vocabulary entry as an English and a Chinese text view, each shown only when its text
 * is non-empty. The two fields are handled independently, so an entry can show either one, both or
 * neither.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.Vocabularys;
import com.cyvalia.lesson.R;

import java.util.List;

public class TeaPointContentMultAdapter extends BaseQuickAdapter<Vocabularys,BaseViewHolder> {
    private Context context;
    public TeaPointContentMultAdapter(int layoutResId, List<Vocabularys> data) {
        super(layoutResId, data);
    }
    public TeaPointContentMultAdapter(int layoutResId, List<Vocabularys> data,Context context) {
        super(layoutResId, data);
        this.context = context;
    }
    @Override
    protected void convert(BaseViewHolder helper, Vocabularys item) {
        TextView tvEng = helper.getView(R.id.tvEng);
        TextView tvChi = helper.getView(R.id.tvChi);
        if (!TextUtils.isEmpty(item.getEnName())) {
            tvEng.setVisibility(View.VISIBLE);
            tvEng.setText(item.getEnName());
        } else {
            // An empty name hides the view but leaves its old text. That text stays hidden until a
            // non-empty name replaces it.
            tvEng.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getCnName())) {
            tvChi.setVisibility(View.VISIBLE);
            tvChi.setText(item.getCnName());
        } else {
            // The same rule as the English view applies here.
            tvChi.setVisibility(View.GONE);
        }
    }
}
