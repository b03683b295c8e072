package com.cyvalia.lenapp.activity

import com.cyvalia.user.activity.UserHelpActivity

/**
 * 客服中心
 */
class UserHelpLanActivity : UserHelpActivity() {
}
