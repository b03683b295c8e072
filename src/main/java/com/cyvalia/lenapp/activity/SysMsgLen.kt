package com.cyvalia.lenapp.activity

import com.cyvalia.user.activity.notice.SysMsg

/**
 * 系统通知
 */
class SysMsgLen : SysMsg() {
}
