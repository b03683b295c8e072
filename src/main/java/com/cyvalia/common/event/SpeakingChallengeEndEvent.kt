package com.cyvalia.common.event

import com.cyvalia.api.entity.spark.LepSpeakingChallengePojo

/**
 * Description:口语挑战结束时通知
 */
data class SpeakingChallengeEndEvent(
    var pojo: LepSpeakingChallengePojo,
    var success: Boolean,
    var upload: Boolean
)
