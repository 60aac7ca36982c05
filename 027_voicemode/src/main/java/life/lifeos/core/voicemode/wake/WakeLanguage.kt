/*
 * Pairs a wake model with its phrase text.
 */
package life.lifeos.core.voicemode.wake

data class WakeLanguage(val model: WakeModel, val phrase: String)
