package life.lifeos.core.navigation

/**
 * The artifact viewer for one attachment, identified by the room, the
 * artifact id and, optionally, the message id.
 */
data class ArtifactViewerRoute(val roomId: String, val artifactId: String, val messageId: String?) : Route
