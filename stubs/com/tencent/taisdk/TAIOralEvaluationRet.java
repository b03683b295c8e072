// Stand-in for com.tencent.taisdk.TAIOralEvaluationRet (Tencent TAI oral evaluation SDK, not served by any
// registry here). Written from its callers: a plain result holder, filled by the app's OralUtil.
package com.tencent.taisdk;

import java.util.List;

public class TAIOralEvaluationRet {
    /** overall score, 0 to 100 */
    public double suggestedScore;
    public double pronAccuracy;
    public double pronFluency;
    public double pronCompletion;
    public List<TAIOralEvaluationWord> words;
}
