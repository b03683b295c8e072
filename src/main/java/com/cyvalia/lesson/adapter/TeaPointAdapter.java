/*
 * Shows teaching-point rows, each with an icon loaded through Glide, a title and a nested list.
 * The nested list is a single-column vertical list of strings when the item has node contents, or
 * a three-column grid of vocabulary entries otherwise. A new inner adapter and layout manager are
 * created on every bind, so a recycled row never keeps the previous item's inner list.
 */
package com.cyvalia.lesson.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.online.TemplateOutList;
import com.cyvalia.api.entity.online.Vocabularys;
import com.cyvalia.common.view.layoutmanager.FullyLinearLayoutManager;
import com.cyvalia.lesson.R;

import java.util.List;

public class TeaPointAdapter extends BaseQuickAdapter<TemplateOutList, BaseViewHolder> {
    /**
     * Holds only the most recently created string-list adapter, and is overwritten on each bind
     * that takes that branch.
     */
    private TeaPointContentAdapter teaContentAdapter;
    private Context context;

    public TeaPointAdapter(int layoutResId, List<TemplateOutList> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TemplateOutList item) {
        ImageView iv = helper.getView(R.id.ivPointOne);
        TextView tvTitle = helper.getView(R.id.tvTitle);
        RecyclerView rvContent = helper.getView(R.id.rvContent);

        Glide.with(context).load(item.getNodeIcon()).into(iv);
        tvTitle.setText(item.getNodeTitle());

        // A non-null but empty nodeContents clears the inner adapter. vocabularys is read only when
        // nodeContents is null.
        if (item.getNodeContents() != null) {
            if (item.getNodeContents().size() > 0)
                setAdapter(rvContent, item.getNodeContents());
            else
                rvContent.setAdapter(null);
        } else {
            setMultAdapter(rvContent, item.getVocabularys());
        }
    }

    private void setAdapter(RecyclerView rvContent, List<String> nodeContents) {
        // The layout manager is rebuilt on each bind because the same RecyclerView may still carry
        // the grid manager from another item.
        FullyLinearLayoutManager mGridLayoutManager = new FullyLinearLayoutManager(context);
        mGridLayoutManager.setSmoothScrollbarEnabled(true);
        mGridLayoutManager.setAutoMeasureEnabled(true);
        mGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvContent.setLayoutManager(mGridLayoutManager);
        // No context is passed, so the inner adapter uses its two-argument constructor.
        teaContentAdapter = new TeaPointContentAdapter(R.layout.teaching_content_item, nodeContents);
        rvContent.setAdapter(teaContentAdapter);
        // A fixed size and disabled nested scrolling let the inner list sit inside the outer list
        // without scrolling on its own.
        rvContent.setHasFixedSize(true);
        rvContent.setNestedScrollingEnabled(false);
    }

    private void setMultAdapter(RecyclerView rvContent, List<Vocabularys> vocabularys) {
        // Three columns, so nine vocabulary entries fill three rows. The grid uses the same item
        // layout as the string list.
        rvContent.setLayoutManager(new GridLayoutManager(context, 3));

        TeaPointContentMultAdapter teaContentMultAdapter = new TeaPointContentMultAdapter(R.layout.teaching_content_item, vocabularys);
        rvContent.setAdapter(teaContentMultAdapter);
    }
}
