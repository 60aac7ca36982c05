/*
 * Holds a model store, recognizers and a microphone as one dependency.
 */
package life.lifeos.core.voicemode.wake

class WakeEngine(
    val models: WakeModelStore,
    val recognizers: WakeRecognizers,
    val microphone: WakeMicrophone,
)
