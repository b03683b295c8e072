/*
 * Declares an empty Fragment subclass with no layout, arguments or behaviour of its own.
 */
package com.cyvalia.xiaofan.fragment.home

import androidx.fragment.app.Fragment

private const val ARG_PARAM1 = "param1"

/**
 * 首页的网页页面
 */
class HomeWebFragment : Fragment()
