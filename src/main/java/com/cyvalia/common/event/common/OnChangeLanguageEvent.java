/*
 * Carries the chosen language as an int, set by the constructor.
 */
package com.cyvalia.common.event.common;

/**
 * 切换语言通知
 */
public class OnChangeLanguageEvent {
    public OnChangeLanguageEvent(int type){
        languageType = type;
    }
    public int languageType;
}
