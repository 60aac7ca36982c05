/*
 * Uses an IOException's message as the failure code when it is plain lowercase snake_case, and
 * otherwise falls back to the exception's class name.
 */
package life.lifeos.core.voicemode.wake

import java.io.IOException

private val failureCode = Regex("[a-z0-9_]+")

internal fun IOException.code(): String = message?.takeIf { failureCode.matches(it) } ?: javaClass.simpleName
