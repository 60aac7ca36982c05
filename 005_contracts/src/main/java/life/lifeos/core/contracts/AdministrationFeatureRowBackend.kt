package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open enum of backend states for one feature row; unrecognized values are kept as [Unknown]. */
@Serializable(with = AdministrationFeatureRowBackendSerializer::class)
sealed interface AdministrationFeatureRowBackend {
    val raw: String

    data object Served : AdministrationFeatureRowBackend {
        override val raw: String = "served"
    }

    data object NotServed : AdministrationFeatureRowBackend {
        override val raw: String = "not-served"
    }

    /** Any raw value that matches none of the [known] entries. */
    data class Unknown(override val raw: String) : AdministrationFeatureRowBackend

    companion object {
        val known: List<AdministrationFeatureRowBackend> = listOf(Served, NotServed)
        /**
         * Matches the exact, case-sensitive raw string, and the first entry in [known] wins, so
         * raw values must stay distinct. Any other string becomes [Unknown] keeping that raw.
         */
        fun of(raw: String): AdministrationFeatureRowBackend = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
