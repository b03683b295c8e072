/*
 * Field-free class whose type alone serves as the notification.
 */
package com.cyvalia.common.event

class FunDubbing2ResultEvent
