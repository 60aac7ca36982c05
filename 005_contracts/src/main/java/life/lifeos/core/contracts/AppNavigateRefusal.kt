package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Why an app navigation request was refused. An open enum: raw values that
 *  aren't in [known] are kept as [Unknown]. */
@Serializable(with = AppNavigateRefusalSerializer::class)
sealed interface AppNavigateRefusal {
    val raw: String

    data object AddressNotAllowed : AppNavigateRefusal {
        override val raw: String = "address_not_allowed"
    }

    data object NothingBack : AppNavigateRefusal {
        override val raw: String = "nothing_back"
    }

    data object NotFound : AppNavigateRefusal {
        override val raw: String = "not_found"
    }

    data object NotInApp : AppNavigateRefusal {
        override val raw: String = "not_in_app"
    }

    data object SourceUnavailable : AppNavigateRefusal {
        override val raw: String = "source_unavailable"
    }

    /** A refusal value this client build doesn't recognise — the open seam. */
    data class Unknown(override val raw: String) : AppNavigateRefusal

    companion object {
        /**
         * A new refusal object must also be listed here, or of() turns its raw value into Unknown.
         */
        val known: List<AppNavigateRefusal> = listOf(
            AddressNotAllowed, NothingBack, NotFound, NotInApp, SourceUnavailable,
        )
        /**
         * Never throws: unmatched input becomes Unknown holding the same raw string, so writing it
         * back reproduces the input.
         */
        fun of(raw: String): AppNavigateRefusal = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
