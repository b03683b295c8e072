/*
 * Keeps the selection in each item's selected flag and also in selectIndex, which only
 * single-select mode updates. clickTag and setSelectIndex write the flags and redraw.
 * getSelectList reads only the flags, and getSelectSingle reads only selectIndex. Subclasses draw
 * through the three-argument convert and never read the state directly.
 */
package com.cyvalia.common.adapter.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.sInterface.SelectInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选中的列表适配器：选中状态保存在每一项的selected上。
 * 单选时clickTag把选中项移到点击的位置，多选时clickTag切换该项的选中状态；
 * 子类在convert(helper, item, isSelect)里按是否选中绘制
 */
public abstract class SelectAdapter<T extends SelectInterface, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    /**
     * 是否多选
     */
    private final boolean multSelect;

    /**
     * 单选时选中的位置，-1表示没有选中
     */
    private int selectIndex = -1;

    public SelectAdapter(int layoutResId) {
        this(layoutResId, false);
    }

    public SelectAdapter(int layoutResId, boolean multSelect) {
        super(layoutResId);
        this.multSelect = multSelect;
    }

    @Override
    protected void convert(K helper, T item) {
        // A null item is passed on as not selected, so subclasses still receive null and must
        // handle it.
        convert(helper, item, item != null && item.getSelected());
    }

    /**
     * @param isSelect 这一项是否选中
     */
    protected abstract void convert(K helper, T item, boolean isSelect);

    /**
     * 点击某一项：单选时选中它并取消之前的选中，多选时切换它的选中状态
     */
    public void clickTag(int position) {
        // Positions outside the list are ignored. In multi-select mode a tap toggles only that
        // item and leaves selectIndex unchanged.
        if (position < 0 || position >= mData.size()) return;
        if (multSelect) {
            T item = mData.get(position);
            item.setSelected(!item.getSelected());
            notifyItemChanged(position);
            return;
        }
        // 单选：只有点击的这一项选中，其他项（包括数据里原来就标记选中的）都取消；
        // 数据可能与别的适配器共用，所以整表重绘，而不只是重绘这里改了标记的项
        for (int i = 0; i < mData.size(); i++) {
            T item = mData.get(i);
            // With three items, clickTag(2) leaves the flags as false, false, true. Null entries
            // are skipped and stay null.
            if (item != null) item.setSelected(i == position);
        }
        // Clicking the already selected item keeps it selected; single mode has no
        // deselect-by-tap.
        selectIndex = position;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * 直接设置单选的位置，-1表示清除选中
     */
    public void setSelectIndex(int selectIndex) {
        // There is no range check: -1 or any index beyond the list clears every flag, but
        // selectIndex keeps that value.
        this.selectIndex = selectIndex;
        for (int i = 0; i < mData.size(); i++) {
            T item = mData.get(i);
            if (item != null) {
                item.setSelected(i == selectIndex);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 单选时选中的那一项，没有选中时为null
     */
    public T getSelectSingle() {
        // Returns null when nothing is selected or the stored index no longer fits the list, for
        // example after the data shrinks.
        if (selectIndex < 0 || selectIndex >= mData.size()) return null;
        return mData.get(selectIndex);
    }

    /**
     * 所有选中的项，按列表顺序
     */
    public List<T> getSelectList() {
        // Returns a new list each call, so changing it does not change the adapter's data.
        List<T> list = new ArrayList<>();
        for (T item : mData) {
            if (item != null && item.getSelected()) {
                list.add(item);
            }
        }
        return list;
    }

    public boolean getMultSelect() {
        return multSelect;
    }
}
