/*
 * Tenant status is two fixed objects plus Unknown, which keeps any other raw string; of returns
 * the known object whose raw matches, otherwise wraps the string in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Tenant status; open-enum shape so unrecognised statuses round-trip as `Unknown`. */
@Serializable(with = ManagedTenantStatusSerializer::class)
sealed interface ManagedTenantStatus {
    val raw: String

    data object Active : ManagedTenantStatus {
        override val raw: String = "active"
    }

    data object Inactive : ManagedTenantStatus {
        override val raw: String = "inactive"
    }

    data class Unknown(override val raw: String) : ManagedTenantStatus

    companion object {
        val known: List<ManagedTenantStatus> = listOf(Active, Inactive)

        /**
         * Matching is exact and case-sensitive: "Active" yields Unknown("Active"), not Active.
         */
        fun of(raw: String): ManagedTenantStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
