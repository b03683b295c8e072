/*
 * Holds a child's profile and session fields. Every property has a default, so an instance can be
 * built with no arguments, and level and levelId may be null.
 */
package com.cyvalia.common.entity.login

data class ChildInfo(
    var childBirthday: String = "",
    var childGuid: String = "",
    var childName: String = "",
    var currentGrade: String = "",
    var level: Int? = null,
    var levelId: Int? = null,
    var parentGuid: String = "",
    var sex: String = "",
    var startStudyEnglish: String = "",
    var token: String = "",
    var headPortrait: String = "",
    var status: Int = 1,
    var isChoiced: Boolean = false,
    var isLogin: Boolean = false
)
