package life.lifeos.core.artifacts

/**
 * The width domain an artifact should fill: the host declares which way the same artifact should fill.
 * Read via [LocalArtifactSpan]; an unprovided local is [Card].
 */
enum class ArtifactSpan { Card, Feed }
