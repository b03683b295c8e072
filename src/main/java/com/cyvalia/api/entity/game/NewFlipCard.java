/*
 * Wraps the audio flip game's template data in one QueryTemplateOut field.
 */
package com.cyvalia.api.entity.game;

import com.cyvalia.api.entity.online.QueryTemplateOut;
import java.io.Serializable;

/**
 * 翻卡片（音频）游戏数据
 */
public class NewFlipCard implements Serializable {

    /**
     * Null until set.
     */
    private QueryTemplateOut templateOut;//模板数据

    public QueryTemplateOut getTemplateOut() {
        return templateOut;
    }

    public void setTemplateOut(QueryTemplateOut templateOut) {
        this.templateOut = templateOut;
    }
}
