/*
 * Immutable value holder for a tab entry: id, icon, name, vip.
 */
package com.cyvalia.api.entity

data class ItemTabBean(
    val id: Int,
    val icon: Int,
    val name: String,
    val vip: Int,
)
