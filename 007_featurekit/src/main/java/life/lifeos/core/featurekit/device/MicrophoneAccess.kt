/*
 * Checks whether microphone access is granted, and requests it.
 */
package life.lifeos.core.featurekit.device

interface MicrophoneAccess {
    fun granted(): Boolean

    fun request()
}
