package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind

/**
 * The artifact's TYPE token.
 *
 * A structural artifact's type IS its schema name (MIME minus the `application/vnd.lifeos.`
 * prefix and `+json` suffix); a plain file's is the `file` token; `site`/`deck`/`page` stand
 * for themselves.
 */
public object ArtifactType {
    /** The artifact-level type of a document ([RoomArtifactKind.File]) — not a per-kind renderer. */
    public const val file: String = "file"
    private const val structuralPrefix: String = "application/vnd.lifeos."
    private const val structuralSuffix: String = "+json"

    public fun of(artifact: RoomArtifact): String {
        // The prefix and suffix are tested on the canonical mime, not the raw one.
        val mime = ArtifactMime.canonical(artifact.mime)
        // For example, `application/vnd.lifeos.recipe+json` yields the token `recipe`.
        if (isStructuralMime(mime)) {
            // The schema name is the token, trimmed from the canonical mime.
            val schema = mime.removePrefix(structuralPrefix).removeSuffix(structuralSuffix)
            // A bare `application/vnd.lifeos.+json` trims to empty and falls through to the kind
            // token.
            if (schema.isNotEmpty()) return schema
        }
        return when (artifact.kind) {
            RoomArtifactKind.Site -> artifact.kind.raw
            RoomArtifactKind.Deck -> artifact.kind.raw
            RoomArtifactKind.Page -> artifact.kind.raw
            RoomArtifactKind.File -> file
            // An unknown kind falls back to the document token.
            is RoomArtifactKind.Unknown -> file
        }
    }

    /** Whether this is a lifeos.* structural artifact. */
    public fun isStructural(artifact: RoomArtifact): Boolean = isStructuralMime(ArtifactMime.canonical(artifact.mime))

    /**
     * Both ends must match; a lifeos prefix with any other suffix is not structural.
     */
    private fun isStructuralMime(mime: String): Boolean = mime.startsWith(structuralPrefix) && mime.endsWith(structuralSuffix)
}
