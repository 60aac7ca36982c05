/*
 * The five states a playback can be in, from idle through failure.
 */
package life.lifeos.core.artifacts

enum class PlaybackPhase {
    Idle,
    Loading,
    Playing,
    Paused,
    Failed,
}
