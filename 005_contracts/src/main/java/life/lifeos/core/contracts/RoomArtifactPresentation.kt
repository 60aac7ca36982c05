/*
 * Models an artifact's presentation as an open set: two fixed text values, plus Unknown carrying
 * any other text, all serialized as their raw string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RoomArtifactPresentationSerializer::class)
sealed interface RoomArtifactPresentation {
    val raw: String
    data object Requested : RoomArtifactPresentation { override val raw = "requested" }
    data object Supporting : RoomArtifactPresentation { override val raw = "supporting" }
    /**
     * Unknown keeps the text it was given as raw, so encoding writes the same text back unchanged.
     */
    data class Unknown(override val raw: String) : RoomArtifactPresentation
    companion object {
        /**
         * Matching in of is exact and case-sensitive: of("supporting") gives Supporting, but
         * of("Supporting") gives Unknown("Supporting").
         */
        val known: List<RoomArtifactPresentation> = listOf(Requested, Supporting)

        // Values outside the known set are kept as Unknown instead of failing.
        fun of(raw: String): RoomArtifactPresentation = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
