/*
 * Groups three flags and an optional wake language into one value.
 */
package life.lifeos.core.voicemode.wake

data class WakeConditions(
    val served: Boolean,
    val foreground: Boolean,
    val busy: Boolean,
    val language: WakeLanguage?,
)
