package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Offer state of a repository provider, open to raw values it does not know.
 */
@Serializable(with = RepositoryProviderOfferStateSerializer::class)
sealed interface RepositoryProviderOfferState {
    /**
     * The wire value; of() matches on it, so each known state needs a distinct raw string.
     */
    val raw: String

    data object Available : RepositoryProviderOfferState {
        override val raw: String = "available"
    }

    data object Unconfigured : RepositoryProviderOfferState {
        override val raw: String = "unconfigured"
    }

    data object RuntimeUnavailable : RepositoryProviderOfferState {
        override val raw: String = "runtime_unavailable"
    }

    data object NotOffered : RepositoryProviderOfferState {
        override val raw: String = "not_offered"
    }

    /** A raw value that matches none of the known states. */
    data class Unknown(override val raw: String) : RepositoryProviderOfferState

    /**
     * A state left out of known never resolves from raw and decodes as Unknown instead.
     */
    companion object {
        /** Every value this contract understands. */
        val known: List<RepositoryProviderOfferState> = listOf(
            Available,
            Unconfigured,
            RuntimeUnavailable,
            NotOffered
        )

        /** Resolves a raw wire value, preserving anything unrecognised. */
        fun of(raw: String): RepositoryProviderOfferState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
