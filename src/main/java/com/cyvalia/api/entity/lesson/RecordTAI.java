/*
 * Wraps a single list of Phoneme entries named wordlist, with plain get and set access.
 */
package com.cyvalia.api.entity.lesson;

import java.util.List;

public class RecordTAI {
    private List<Phoneme> wordlist;

    public List<Phoneme> getWordlist() {
        return wordlist;
    }

    public void setWordlist(List<Phoneme> wordlist) {
        this.wordlist = wordlist;
    }
}
