package com.cyvalia.api.entity.sInterface

/**
 * Implementers must expose a mutable question number held as text.
 */
interface QuestionInterface {
    var questionNum: String
}
