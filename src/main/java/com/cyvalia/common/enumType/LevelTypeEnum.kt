/*
 * Gives each grade level constant a numeric code held as a String.
 */
package com.cyvalia.common.enumType

/**
 * 功能描述：年级类型
 */
enum class LevelTypeEnum(val number: String) {
    Starter("290"),
    L1("4"),
    L2("47"),
    L3("205"),
    L4("220"),
    L5("291"),
    L6("292"),
    L7("293"),
    L8("294"),
    L9("295"),
    L10("1531")
}
