package com.cyvalia.api.entity.online

/**
 * Pairs a module code with a play index, defaulting to empty and zero.
 */
data class PlayRecordPojo(var moduleCode:String="",var playIndex:Int=0)
