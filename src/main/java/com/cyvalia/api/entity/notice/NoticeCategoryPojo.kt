/*
 * Holds a notice's content type and message text, both nullable, defaulting to null.
 */
package com.cyvalia.api.entity.notice

data class NoticeCategoryPojo (
    var contextType: String? = null,

    var msgContext: String? = null
)
