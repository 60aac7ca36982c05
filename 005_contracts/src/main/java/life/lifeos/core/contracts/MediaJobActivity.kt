/*
 * Represents a media job's stage as three fixed states plus an Unknown wrapper, each exposing its
 * raw string; of matches a string against the known list, and serialization goes through
 * MediaJobActivitySerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = MediaJobActivitySerializer::class)
sealed interface MediaJobActivity {

    val raw: String

    data object Waiting : MediaJobActivity {

        override val raw: String = "waiting"
    }

    data object Rendering : MediaJobActivity {

        override val raw: String = "rendering"
    }

    data object Storing : MediaJobActivity {

        override val raw: String = "storing"
    }

    data class Unknown(override val raw: String) : MediaJobActivity

    companion object {
        /**
         * A state left out of this list would resolve to Unknown in of.
         */
        val known: kotlin.collections.List<MediaJobActivity> = kotlin.collections.listOf(
            Waiting,
            Rendering,
            Storing,
        )

        // Falls back to Unknown for values not in the known list.
        fun of(raw: kotlin.String): MediaJobActivity =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
