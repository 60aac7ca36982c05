/*
 * Categories a WakeFailure carries beside its string code.
 */
package life.lifeos.core.voicemode.wake

enum class WakeFailureReason { Model, Microphone, Unsupported, Engine, MicrophoneBusy }
