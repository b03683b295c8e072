package com.cyvalia.common.view.videoview

import android.content.Context
import android.util.AttributeSet
import com.dueeeke.videocontroller.StandardVideoController

/**
 * 项目里统一使用的视频控制器：标准控制器（手势、锁屏、加载中），各页面再往里添加控制组件
 */
class ShandardVideoContralls @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StandardVideoController(context, attrs, defStyleAttr)
