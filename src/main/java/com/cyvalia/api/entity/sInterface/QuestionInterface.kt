package com.cyvalia.api.entity.sInterface

/**
 * Implementers must expose a mutable, nullable question number held as text.
 */
interface QuestionInterface {
    var questionNum: String?
}
