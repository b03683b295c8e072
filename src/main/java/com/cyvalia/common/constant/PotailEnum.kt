package com.cyvalia.common.constant

/**
 * 题干文本中的占位符（oldPatail）和显示时替换成的内容（newPatail）
 */
enum class PotailEnum(val oldPatail: String, val newPatail: String) {
    //填空：3 个下划线的空位，按题型放宽成不同长度（SPACES 为 10 个：QTTwelveFragment 按 10 个下划线找空）
    SPACE("___", "______"),
    SPACES("___", "__________"),
    SPACEES("___", "__________"),
    SPACEESS("___", "____"),

    //spark 题型的填空：星号换成 10 个下划线
    SPACESPARK("*", "__________"),

    //换行：文本中的 "\n" 两个字符换成真正的换行
    LINEFEED("\\n", "\n"),

    //标色：&#文字#&（按正则替换）
    COLORREPACELEFT("&#", "<font color='#FF6A10'>"),
    COLORREPACERIGHT("#&", "</font>"),

    //加粗：[b]文字[/b]
    OVERSTRIKING("[b]", "<b>"),
    OVERSTRIKED("[/b]", "</b>")
}
