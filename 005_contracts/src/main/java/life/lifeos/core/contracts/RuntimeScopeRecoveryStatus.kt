/*
 * Models a recovery status as an open set: five fixed values, each carrying its raw string, plus
 * Unknown for any other string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeRecoveryStatusSerializer::class)
sealed interface RuntimeScopeRecoveryStatus {
    val raw: String

    data object Pending : RuntimeScopeRecoveryStatus {
        override val raw: String = "pending"
    }

    data object Failed : RuntimeScopeRecoveryStatus {
        override val raw: String = "failed"
    }

    data object Uncertain : RuntimeScopeRecoveryStatus {
        override val raw: String = "uncertain"
    }

    data object Succeeded : RuntimeScopeRecoveryStatus {
        override val raw: String = "succeeded"
    }

    data object Superseded : RuntimeScopeRecoveryStatus {
        override val raw: String = "superseded"
    }

    /**
     * Holds any string outside the known set, so of never throws; for example, of("retrying")
     * gives Unknown("retrying").
     */
    data class Unknown(
        override val raw: String,
    ) : RuntimeScopeRecoveryStatus

    companion object {
        val known: List<RuntimeScopeRecoveryStatus> = listOf(Pending, Failed, Uncertain, Succeeded, Superseded)

        /**
         * Exact, case-sensitive match against known, so "Pending" becomes Unknown("Pending").
         */
        fun of(raw: String): RuntimeScopeRecoveryStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
