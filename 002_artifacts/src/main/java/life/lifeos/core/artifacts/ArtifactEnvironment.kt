package life.lifeos.core.artifacts

import life.lifeos.core.network.ClientConfigSource
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour

/**
 * The contour, client identity, config source and limits the artifact feature works with.
 */
data class ArtifactEnvironment(
    val contour: Contour,
    val identity: ClientIdentity,
    val config: ClientConfigSource,
    val limits: ArtifactLimits = ArtifactLimits(),
)
