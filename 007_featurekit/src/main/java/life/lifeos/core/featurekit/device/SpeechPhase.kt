/*
 * Names three speech phases: preparing, playing and paused.
 */
package life.lifeos.core.featurekit.device

enum class SpeechPhase {
    Preparing,

    Playing,

    Paused,
}
