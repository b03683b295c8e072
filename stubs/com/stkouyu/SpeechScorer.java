// Part of the stand-in for the SkEgn speech-scoring SDK (no registry serves it; its scoring cloud can't be
// had). There is no speech recogniser here: the numbers are measured from the recording itself, from the
// loudness of each 20 ms frame (which frames carry voice, how loud, how many pauses) compared with what
// the reference text asks for (its syllables and words). The answer has the JSON form the app parses:
// {"audioUrl": file, "result": {overall, fluency, integrity, rhythm, duration, words: [{word, scores}]}}
// for "sent.eval", and {"audioUrl": file, "result": {confidence, recognition, duration, details}} for
// "asr.eval", where recognition stays empty because nothing can recognise the words.
package com.stkouyu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class SpeechScorer {
    static final float FRAME_SECONDS = 0.02f;

    private SpeechScorer() {
    }

    /** Loudness of one frame of 16-bit samples, in dB below full scale (-100 for silence). */
    static float frameDb(short[] samples, int offset, int length) {
        double sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / Math.max(1, length));
        return rms < 1 ? -100f : (float) (20 * Math.log10(rms / 32768.0));
    }

    /** 0 to 10 from a frame loudness. */
    static int intensity(float db) {
        return Math.max(0, Math.min(10, Math.round((db + 60f) / 6f)));
    }

    static float voiceThreshold(List<Float> frames) {
        if (frames.isEmpty()) {
            return -50f;
        }
        float[] sorted = new float[frames.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = frames.get(i);
        }
        Arrays.sort(sorted);
        float noiseFloor = Math.min(sorted[sorted.length / 10], -35f);
        return Math.max(noiseFloor + 12f, -50f);
    }

    static String score(String coreType, String refText, List<Float> frames, String audioUrl) throws JSONException {
        List<String> words = words(refText);
        int[] syllables = new int[words.size()];
        int totalSyllables = 0;
        for (int i = 0; i < syllables.length; i++) {
            syllables[i] = syllables(words.get(i));
            totalSyllables += syllables[i];
        }
        float threshold = voiceThreshold(frames);
        int first = -1;
        int last = -1;
        int voiced = 0;
        double voicedDbSum = 0;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i) > threshold) {
                if (first < 0) {
                    first = i;
                }
                last = i;
                voiced++;
                voicedDbSum += frames.get(i);
            }
        }

        float overall = 0f;
        float fluency = 0f;
        float integrity = 0f;
        float rhythm = 0f;
        float loudness = 0f;
        float spanSeconds = 0f;
        if (voiced > 0) {
            int span = last - first + 1;
            spanSeconds = span * FRAME_SECONDS;
            float voicedSeconds = voiced * FRAME_SECONDS;
            float expectedSeconds = Math.max(0.5f, totalSyllables * 0.25f + Math.max(0, words.size() - 1) * 0.1f);
            integrity = 100f * Math.min(1f, voicedSeconds / (0.7f * expectedSeconds));
            float pauseRatio = (span - voiced) / (float) span;
            fluency = 100f * (1f - Math.max(0f, pauseRatio - 0.25f) / 0.75f)
                    * Math.min(1f, 2.5f * expectedSeconds / voicedSeconds);
            float meanVoiceDb = (float) (voicedDbSum / voiced);
            loudness = 100f * Math.max(0f, Math.min(1f, (meanVoiceDb + 45f) / 25f));
            int segments = segments(frames, threshold, first, last);
            int expectedSegments = Math.max(1, words.size());
            rhythm = 0.5f * integrity + 0.5f * 100f
                    * (1f - Math.min(1f, Math.abs(segments - expectedSegments) / (float) Math.max(segments, expectedSegments)));
            overall = Math.min(0.4f * integrity + 0.3f * fluency + 0.3f * loudness, integrity + 10f);
        }

        JSONObject result = new JSONObject();
        if ("asr.eval".equals(coreType)) {
            result.put("confidence", Math.round(overall));
            result.put("recognition", "");
            result.put("duration", String.format(Locale.US, "%.2f", spanSeconds));
            result.put("details", new JSONArray());
        } else {
            result.put("overall", round(overall));
            result.put("pronunciation", "");
            result.put("stress", "");
            result.put("duration", round(spanSeconds));
            result.put("fluency", round(fluency));
            result.put("integrity", round(integrity));
            result.put("rhythm", round(rhythm));
            JSONArray wordArray = new JSONArray();
            int done = 0;
            for (int i = 0; i < words.size(); i++) {
                // each word gets the share of the spoken stretch its syllables take
                float wordScore = 0f;
                if (voiced > 0 && totalSyllables > 0) {
                    int span = last - first + 1;
                    int from = first + Math.round(span * done / (float) totalSyllables);
                    int to = first + Math.round(span * (done + syllables[i]) / (float) totalSyllables);
                    int partVoiced = 0;
                    for (int f = from; f < Math.max(to, from + 1) && f < frames.size(); f++) {
                        if (frames.get(f) > threshold) {
                            partVoiced++;
                        }
                    }
                    float share = partVoiced / (float) Math.max(1, to - from);
                    wordScore = 100f * Math.min(1f, share / 0.6f) * (0.5f + 0.5f * loudness / 100f);
                }
                done += syllables[i];
                JSONObject scores = new JSONObject();
                scores.put("overall", round(wordScore));
                scores.put("pronunciation", "");
                JSONObject word = new JSONObject();
                word.put("charType", 0);
                word.put("word", words.get(i));
                word.put("scores", scores);
                wordArray.put(word);
            }
            result.put("words", wordArray);
        }
        JSONObject answer = new JSONObject();
        answer.put("audioUrl", audioUrl != null ? audioUrl : "");
        answer.put("result", result);
        return answer.toString();
    }

    /** Runs of voice, gaps under 100 ms joined. */
    private static int segments(List<Float> frames, float threshold, int first, int last) {
        int segments = 0;
        int gap = Integer.MAX_VALUE;
        for (int i = first; i <= last; i++) {
            if (frames.get(i) > threshold) {
                if (gap * FRAME_SECONDS >= 0.1f) {
                    segments++;
                }
                gap = 0;
            } else {
                gap++;
            }
        }
        return segments;
    }

    private static double round(float value) {
        return Math.round(value * 10f) / 10.0;
    }

    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) {
            return words;
        }
        for (String part : text.trim().split("\\s+")) {
            String word = part.replaceAll("^[^\\p{L}\\p{N}']+|[^\\p{L}\\p{N}']+$", "");
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** Vowel groups of an English word (at least 1); each other character counts as one. */
    static int syllables(String word) {
        String lower = word.toLowerCase(Locale.US);
        if (!lower.matches(".*[a-z].*")) {
            return Math.max(1, lower.length());
        }
        int count = 0;
        boolean inVowel = false;
        for (int i = 0; i < lower.length(); i++) {
            boolean vowel = "aeiouy".indexOf(lower.charAt(i)) >= 0;
            if (vowel && !inVowel) {
                count++;
            }
            inVowel = vowel;
        }
        if (lower.endsWith("e") && !lower.endsWith("le") && count > 1) {
            count--;
        }
        return Math.max(1, count);
    }
}
