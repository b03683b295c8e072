package com.cyvalia.api.entity.lesson;

import java.io.Serializable;

/**
 * 语音评测的单词点评
 */
public class Phoneme implements Serializable {
}
