/*
 * Shows one row per game record: the rank comes from the row position, followed by the student's
 * name and the useTime value formatted by StringTUtils.TimeToData.
 */
package com.cyvalia.common.adapter.game

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvalia.api.entity.game.GameBallCompInfo
import com.cyvalia.common.R
import com.cyvalia.common.util.StringTUtils

/**
 * 游戏排行榜：名次、学生姓名、用时
 */
class GameRankAdapter(layoutResId: Int, data: List<GameBallCompInfo.GameRecord>?) :
    BaseQuickAdapter<GameBallCompInfo.GameRecord, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: GameBallCompInfo.GameRecord?) {
        if (item == null) return
        // The rank is position + 1, so the caller's list order alone decides who is shown first.
        helper.setText(R.id.tvRankNum, (helper.layoutPosition + 1).toString())
            .setText(R.id.tvRankName, item.studentName)
            .setText(R.id.tvRankTime, StringTUtils.TimeToData(item.useTime))
    }
}
