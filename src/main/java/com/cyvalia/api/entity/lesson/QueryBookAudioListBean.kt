package com.cyvalia.api.entity.lesson

import com.cyvalia.api.entity.sInterface.SelectInterface
import java.io.Serializable

/**
 * 听书：书籍的音频列表
 */
data class QueryBookAudioListBean(
    var audioList: ArrayList<AudioListBean> = ArrayList()
) : Serializable {

    /**
     * 一个音频资源
     */
    data class AudioListBean(
        var resourceName: String? = null,
        var icon: String? = null,
        var audioUrl: String? = null,
        override var selected: Boolean = false
    ) : Serializable, SelectInterface
}
