package com.cyvalia.xiaofan.fragment.home

/**
 * Argument key visible only within this file; other files cannot reference it.
 */
private const val ARG_PARAM1 = "param1"
