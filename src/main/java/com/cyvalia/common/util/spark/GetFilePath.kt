/*
 * Builds the directory path of an unzipped offline lesson: a base path from lelConsts, then a book
 * folder, then moduleName.
 */
package com.cyvalia.common.util.spark

import android.content.Context
import com.cyvalia.common.lepRequest.common.lelConsts
import java.io.File

/***
 * 获取离线课程解压后的文件目录
 * moduleName ： moduleCode
 * bookName :bookinfo 中的 bookName
 * lessonModuleCode ：moduleCode
 */
fun getDecZipToFile(context: Context, moduleName: String,bookName: String?=null,lessonModuleCode:String?=null):String {
    val resultFilePath = StringBuilder(lelConsts.ONLINELESSON_FILE(context))
    // Removes spaces, commas, colons and exclamation marks, so "My Book: 1" with code "M2" gives
    // the folder "MyBook1_M2".
    var bookNames = bookName?.replace(" ", "")?.replace(",", "")?.replace(":", "")?.replace("!", "")
    if (bookNames.isNullOrBlank()){
        // A missing or blank book name becomes "Default", with no module code suffix.
        bookNames="Default"
    }else{
        bookNames+="_"+lessonModuleCode
    }
    return resultFilePath.append(bookNames + File.separator + moduleName).toString()
}
