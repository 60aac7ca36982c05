package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import life.lifeos.core.contracts.RoomArtifact

/**
 * Reads a [RoomArtifact]'s facts: the cached value is returned immediately, then refreshed
 * from the artifact services' facts reader for the viewing room.
 *
 * [ArtifactFacts.NONE] when no artifact services are available.
 */
@Composable
fun rememberArtifactFacts(origin: ArtifactViewing): ArtifactFacts {
    val services = artifactServices() ?: return ArtifactFacts.NONE
    val artifact = origin.artifact
    // Keyed on the artifact id, so switching artifacts starts again from the new artifact's cached
    // facts instead of keeping the old ones.
    val state = remember(artifact.id) {
        mutableStateOf(services.facts.cached(artifact) ?: ArtifactFacts.NONE)
    }
    // Re-reads only when the artifact id changes; a different room alone does not trigger a fresh
    // read.
    LaunchedEffect(artifact.id) {
        state.value = services.facts.read(artifact, origin.roomId)
    }
    return state.value
}
