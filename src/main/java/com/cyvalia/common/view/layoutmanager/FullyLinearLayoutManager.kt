package com.cyvalia.common.view.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 放在ScrollView里也能完整显示所有子项的LinearLayoutManager：
 * 测量时按内容大小排出全部子项（wrap_content）
 */
class FullyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun isAutoMeasureEnabled(): Boolean = true
}
