package com.cyvalia.common.view.chimney;

/**
 * One chimney's data: the id a falling cube must match, and the text shown on the chimney.
 */
public class ChimneyItemData {

    String id;
    String content;

    public ChimneyItemData(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
