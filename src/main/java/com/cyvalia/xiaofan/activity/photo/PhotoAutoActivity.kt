/*
 * Image viewer whose behaviour is all inherited from PhotoActivity.
 */
package com.cyvalia.xiaofan.activity.photo

class PhotoAutoActivity : PhotoActivity()
