package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Typed preview state.
 */
@Serializable(with = ArtifactPreviewSerializer::class)
sealed interface ArtifactPreview {
    /** A preview kept as its raw JSON element. */
    data class Unknown(val raw: JsonElement) : ArtifactPreview

    /**
     * Payload-free singleton; data object gives equality and a readable toString.
     */
    data object Pending : ArtifactPreview

    /**
     * Also payload-free, but a separate state from Pending.
     */
    data object Absent : ArtifactPreview
}
