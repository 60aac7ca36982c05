/*
 * Models a repository command's state as an open set. Six fixed objects each carry a wire string
 * in raw, and any other string becomes Unknown holding that text. The serializer named on the type
 * reads and writes through raw and of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryCommandStateSerializer::class)
public sealed interface RepositoryCommandState {
    public val raw: String
    public data object Preparing : RepositoryCommandState {
        override val raw: String = "preparing"
    }

    public data object Dispatching : RepositoryCommandState {
        override val raw: String = "dispatching"
    }

    public data object Applied : RepositoryCommandState {
        override val raw: String = "applied"
    }

    public data object Rejected : RepositoryCommandState {
        override val raw: String = "rejected"
    }

    public data object Uncertain : RepositoryCommandState {
        override val raw: String = "uncertain"
    }

    public data object Partial : RepositoryCommandState {
        override val raw: String = "partial"
    }

    /**
     * Unknown("applied") built directly shares raw with Applied but is not equal to it; of never
     * returns such a value because it checks known first.
     */
    public data class Unknown(override val raw: String) : RepositoryCommandState

    public companion object {
        /**
         * This is the lookup list for of, so a state left out of it decodes as Unknown even though
         * its object is declared above.
         */
        public val known: List<RepositoryCommandState> = listOf(
            Preparing,
            Dispatching,
            Applied,
            Rejected,
            Uncertain,
            Partial,
        )
        // Unrecognised raw values are kept as Unknown instead of failing.
        public fun of(raw: String): RepositoryCommandState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
