package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Bounded extraction/render failure for the artifact preview. A closed wire
 * set plus forward-only [Unknown] retention for unrecognised raw values.
 */
@Serializable(with = ArtifactPreviewFailureSerializer::class)
sealed interface ArtifactPreviewFailure {
    /**
     * Wire value for this failure. Each known object needs a distinct value, because of returns
     * the first match in known.
     */
    val raw: String

    data object Encrypted : ArtifactPreviewFailure { override val raw = "encrypted" }
    data object Corrupt : ArtifactPreviewFailure { override val raw = "corrupt" }
    data object TooLarge : ArtifactPreviewFailure { override val raw = "too_large" }
    data object Timeout : ArtifactPreviewFailure { override val raw = "timeout" }
    data object NotUtf8 : ArtifactPreviewFailure { override val raw = "not_utf8" }
    data object Empty : ArtifactPreviewFailure { override val raw = "empty" }
    data object RenderFailed : ArtifactPreviewFailure { override val raw = "render_failed" }
    /**
     * Keeps an unrecognised wire value as it was read, so encoding it writes the same string back.
     */
    data class Unknown(override val raw: String) : ArtifactPreviewFailure

    companion object {
        /** The closed known set, used by [of]. */
        val known: List<ArtifactPreviewFailure> = listOf(
            Encrypted, Corrupt, TooLarge, Timeout, NotUtf8, Empty, RenderFailed,
        )

        /**
         * An object missing from known always decodes as Unknown. A raw value from known never
         * yields Unknown here.
         */
        fun of(raw: String): ArtifactPreviewFailure =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
