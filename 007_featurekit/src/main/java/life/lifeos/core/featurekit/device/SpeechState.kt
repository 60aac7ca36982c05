/*
 * Holds an optional reading string and a failure count, defaulting to null and zero.
 */
package life.lifeos.core.featurekit.device

data class SpeechState(
    val reading: String? = null,
    val failures: Int = 0,
)
