// Stand-in for com.tencent.taisdk.TAIOralEvaluationWord (Tencent TAI oral evaluation SDK, not served by any
// registry here). Written from its callers: one evaluated word and its accuracy.
package com.tencent.taisdk;

public class TAIOralEvaluationWord {
    public String word;
    public double pronAccuracy;
}
