/*
 * Same image viewer as PhotoActivity, with no added behaviour.
 */
package com.cyvalia.xiaofan.activity.photo

class PhotoPortActivity : PhotoActivity()
