/*
 * Carries a short reason code as both the field and the message.
 */
package org.cef.browser

class CefProtocolException internal constructor(
    val reason: String,
    cause: Throwable? = null
) : Exception(reason, cause)
