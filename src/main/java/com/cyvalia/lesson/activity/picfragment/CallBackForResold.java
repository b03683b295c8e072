/*
 * Declares a single callback that passes one PicGlyInfo to its implementer.
 */
package com.cyvalia.lesson.activity.picfragment;

import com.cyvalia.api.entity.practice.PicGlyInfo;

public interface CallBackForResold {
    void sendResoldList(PicGlyInfo picGlyInfo);

}
