/*
 * Represents a stage as an open set: two known values, plus Unknown carrying any other raw string,
 * with serialization routed through MediaStageSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Content lifecycle stage.
 */
@Serializable(with = MediaStageSerializer::class)
sealed interface MediaStage {
    val raw: String

    data object Draft : MediaStage { override val raw = "draft" }
    data object Final : MediaStage { override val raw = "final" }

    data class Unknown(override val raw: String) : MediaStage

    companion object {
        val known: List<MediaStage> = listOf(Draft, Final)

        /**
         * Matches the raw string exactly, so "Draft" yields Unknown("Draft") rather than Draft.
         */
        fun of(raw: String): MediaStage = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
