/*
 * Models a billing status as three known singletons plus an open Unknown case, each carrying its
 * wire string in raw; the companion maps strings back, and serialization is delegated to a custom
 * serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeScopeBillingStatusSerializer::class)
sealed interface RuntimeScopeBillingStatus {
    val raw: String

    data object Ready : RuntimeScopeBillingStatus {
        override val raw: String = "ready"
    }

    data object Forbidden : RuntimeScopeBillingStatus {
        override val raw: String = "forbidden"
    }

    data object Unavailable : RuntimeScopeBillingStatus {
        override val raw: String = "unavailable"
    }

    data class Unknown(override val raw: String) : RuntimeScopeBillingStatus

    companion object {
        val known: List<RuntimeScopeBillingStatus> = listOf(Ready, Forbidden, Unavailable)

        /**
         * The match is exact and case-sensitive, so "Ready" yields Unknown("Ready").
         */
        fun of(raw: String): RuntimeScopeBillingStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
