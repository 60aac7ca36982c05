/*
 * Models a tenant's subscription status as an open set of three fixed objects plus Unknown, which
 * wraps any other string. Parsing a string with of and reading raw back always gives the same
 * string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Subscription state of a tenant; unrecognised raw values are kept as [Unknown]. */
@Serializable(with = TenantSubscriptionStatusSerializer::class)
sealed interface TenantSubscriptionStatus {
    val raw: String

    data object Active : TenantSubscriptionStatus {
        override val raw = "active"
    }
    data object Paused : TenantSubscriptionStatus {
        override val raw = "paused"
    }
    data object Cancelled : TenantSubscriptionStatus {
        override val raw = "cancelled"
    }
    data class Unknown(override val raw: String) : TenantSubscriptionStatus

    companion object {
        val known: List<TenantSubscriptionStatus> = listOf(Active, Paused, Cancelled)
        /**
         * The match is exact and case-sensitive, so "Active" becomes Unknown("Active").
         */
        fun of(raw: String): TenantSubscriptionStatus =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
