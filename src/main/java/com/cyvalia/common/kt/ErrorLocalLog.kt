/*
 * Holds twelve nullable string fields, each defaulting to null, and replaces the generated
 * toString with one that lists them in declaration order inside braces.
 */
package com.cyvalia.common.kt

/**
 * 错题本词汇数实体类
 */
data class ErrorLocalLog (
        var bookId: String? = null,
        var unitCode: String? = null,
        var moduleCode: String? = null,
        var stageId: String? = null,
        var moduleId: String? = null,
        var dataId: String? = null,
        var tagId: String? = null,
        var tagLevelId: String? = null,
        var tagTopicId: String? = null,
        var questionNumber: String? = null,
        var day: String? = null,
        var word: String? = null
        ) {

        /**
         * Unlike the data-class default, the output has no class-name prefix, and a null field
         * prints as the text null. For example, ErrorLocalLog(word = "cat") gives "{bookId=null,
         * unitCode=null, …, word=cat}".
         */
        override fun toString(): String {
                val stringBuilder = StringBuilder()
                // Every field but the last is followed by ", ", so word ends the list with no
                // trailing separator before the closing brace.
                stringBuilder.append("{")
                        .append("bookId=").append(bookId).append(", ")
                        .append("unitCode=").append(unitCode).append(", ")
                        .append("moduleCode=").append(moduleCode).append(", ")
                        .append("stageId=").append(stageId).append(", ")
                        .append("moduleId=").append(moduleId).append(", ")
                        .append("dataId=").append(dataId).append(", ")
                        .append("tagId=").append(tagId).append(", ")
                        .append("tagLevelId=").append(tagLevelId).append(", ")
                        .append("tagTopicId=").append(tagTopicId).append(", ")
                        .append("questionNumber=").append(questionNumber).append(", ")
                        .append("day=").append(day).append(", ")
                        .append("word=").append(word)

                        .append("}")
                return stringBuilder.toString()
        }
}
