/*
 * Holds a tab's name and path; both are nullable and start as null.
 */
package com.cyvalia.api.entity.home

data class OptimizationTabBean(
    var tabName:String?=null,//名称
    var tabUrl:String?=null//路径
)
