package com.cyvalia.api.entity.lep

import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

/**
 * 通用的选择题选项实体类
 */
data class QuestionBankDetailOutList(
        /**
         * 选择题选择选项类型
         */
        var optionKeyType: String? = null,
        /**
         * 选择题选项值类型
         */
        var optionValueType: String? = null,

        @Deprecated("旧的")
        var isSelect: Boolean = false,
        /**
         * 是否选中
         */
        override var selected: Boolean = false,


        /**
         * 显示的序号
         * 默认为空值
         */
        var serial_number: String = ""


) : Serializable, SelectInterface
