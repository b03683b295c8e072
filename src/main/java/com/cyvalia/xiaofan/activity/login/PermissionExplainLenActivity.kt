/*
 * Subclass adding nothing; behaves exactly like PermissionExplainActivity.
 */
package com.cyvalia.xiaofan.activity.login

class PermissionExplainLenActivity : PermissionExplainActivity() {

}
