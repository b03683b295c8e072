/*
 * Holds mutable filter lists (levels, series, two press lists, series dictionaries), each empty by
 * default, plus its own selected flag.
 */
package com.cyvalia.api.entity.book.lib

import com.cyvalia.api.entity.lep.LepMainLearnClubPlusPojo
import com.cyvalia.api.entity.sInterface.SelectInterface

import java.util.ArrayList

/**
 * As a plain class, equality and hashing are by reference, not content.
 */
class LevSer(
    var level: ArrayList<LepMainLearnClubPlusPojo> = arrayListOf(),
         var series: ArrayList<Series> = arrayListOf(),
         var publish: ArrayList<Press> = arrayListOf(),
         var xiaofanPublish: ArrayList<Press> = arrayListOf(),
         var seriesDictionary: ArrayList<SeriesDictionary> = arrayListOf(),
    override var selected: Boolean = false,

) : SelectInterface
