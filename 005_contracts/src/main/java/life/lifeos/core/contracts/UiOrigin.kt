package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Where a UI came from. [Unknown] keeps forward-compatibility: it carries any
 * unrecognized origin string so a new origin never breaks deserialization.
 */
@Serializable(with = UiOriginSerializer::class)
sealed interface UiOrigin {

    /** The raw wire string for this origin (`"agent"`, `"template"`, …). */
    val raw: String

    /** The `"agent"` origin. */
    data object Agent : UiOrigin {
        /**
         * Must stay unique among known origins, since of() returns the first match.
         */
        override val raw = "agent"
    }

    /** The `"template"` origin. */
    data object Template : UiOrigin {
        override val raw = "template"
    }

    /** Any origin this client does not recognize, carried verbatim. */
    data class Unknown(override val raw: String) : UiOrigin

    companion object {
        /**
         * Every new origin object must be listed here, or of() decodes its wire string as Unknown.
         */
        val known: List<UiOrigin> = listOf(Agent, Template)
        /** Resolve a wire string to an origin, mapping unrecognized values to [Unknown]. */
        fun of(raw: String): UiOrigin = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
