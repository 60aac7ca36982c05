/*
 * Models where an artifact came from as an open set. Three fixed text values cover the known
 * sources, and Unknown holds any other text, all serialized as their raw string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RoomArtifactSourceSerializer::class)
sealed interface RoomArtifactSource {
    val raw: String
    data object Upload : RoomArtifactSource { override val raw = "upload" }
    data object Agent : RoomArtifactSource { override val raw = "agent" }
    data object Generation : RoomArtifactSource { override val raw = "generation" }
    /**
     * Unknown keeps unrecognised text as raw, so that text survives decoding and encoding.
     */
    data class Unknown(override val raw: String) : RoomArtifactSource
    companion object {
        /**
         * A value missing from this list never comes back from of, even though its object exists.
         * For example, of("agent") gives Agent only because Agent is listed here.
         */
        val known: List<RoomArtifactSource> = listOf(Upload, Agent, Generation)

        // Values outside the known set are kept as Unknown instead of failing.
        fun of(raw: String): RoomArtifactSource = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
