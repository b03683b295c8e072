/*
 * Holds one falling cube's image URL, its id (which matching compares with chimney ids) and its
 * audio URL.
 */
package com.cyvalia.common.view.chimney;

public class CubeData {

    String imgUrl;
    String id;
    String audioUrl;


    public CubeData(String imgUrl, String id, String audioUrl) {
        this.imgUrl = imgUrl;
        this.id = id;
        this.audioUrl = audioUrl;
    }


    public String getImgUrl() {
        return imgUrl;
    }


    public String getId() {
        return id;
    }


    public String getAudioUrl() {
        return audioUrl;
    }
}
