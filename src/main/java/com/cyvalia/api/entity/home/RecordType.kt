/*
 * Holds three integer fields, each zero unless set.
 */
package com.cyvalia.api.entity.home

data class RecordType(
    var wordCard: Int=0,
    var dubbing: Int=0,
    var default: Int=0
)
