/*
 * Function object that pauses the given artifact playback each time it is invoked.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.artifacts.ArtifactPlayback

class MicrophonePauseRef(
    private val player: ArtifactPlayback,
) : () -> Unit {
    override fun invoke() {
        player.pause()
    }
}
