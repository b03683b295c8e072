/*
 * Same splash screen as SplashActivity, under another activity class with no changes.
 */
package com.cyvalia.xiaofan.activity.login

class SplashLenActivity : SplashActivity() {
}
