/*
 * Callbacks AudioPlayCommon fires when its player finishes preparing or completes playback.
 */
package com.cyvalia.common.tool.audio;

public interface AudioPlayInterface {
    void setPlayOnCompletion();

    void setPlayOnPrepared();

}
