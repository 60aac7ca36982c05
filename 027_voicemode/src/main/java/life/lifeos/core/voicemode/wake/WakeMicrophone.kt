/*
 * Opens a WakeInput, which is AutoCloseable and should be closed after reading.
 */
package life.lifeos.core.voicemode.wake

fun interface WakeMicrophone {
    fun open(): WakeInput
}
