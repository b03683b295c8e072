/*
 * Adapts a list of UnitModules to a row layout without setting any view. convert returns on a null
 * item and otherwise only reads the layout position, so every row shows the layout as inflated.
 */
package com.cyvalia.lesson.adapter.opw;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvalia.api.entity.unit.UnitModules;

import java.util.List;

/**
 * 报错单元下的单元
 */
public class OpwSecondAdapter extends BaseQuickAdapter<UnitModules, BaseViewHolder> {

    // 单元的list
    private List<UnitModules> datas;

    /**
     * The data list goes to the base adapter and is also kept in datas.
     */
    public OpwSecondAdapter(int layoutResId, List<UnitModules> data) {
        super(layoutResId, data);
        this.datas = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, UnitModules item) {
        if (item == null){
            return;
        }
        helper.getLayoutPosition();
    }
}
