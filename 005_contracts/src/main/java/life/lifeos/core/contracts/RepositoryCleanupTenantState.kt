/*
 * Models a cleanup state as an open set: three fixed states, plus Unknown, which keeps any other
 * raw string instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryCleanupTenantStateSerializer::class)
public sealed interface RepositoryCleanupTenantState {
    public val `raw`: String
    public data object Pending : RepositoryCleanupTenantState {
        override val `raw`: String = "pending"
    }
    public data object Removed : RepositoryCleanupTenantState {
        override val `raw`: String = "removed"
    }
    public data object Unavailable : RepositoryCleanupTenantState {
        override val `raw`: String = "unavailable"
    }
    public data class Unknown(override val `raw`: String) : RepositoryCleanupTenantState
    public companion object {
        public val known: List<RepositoryCleanupTenantState> = listOf(Pending, Removed, Unavailable)
        /**
         * Matches against known in list order and falls back to Unknown, so "removed" yields
         * Removed while "archived" yields Unknown("archived").
         */
        public fun of(`raw`: String): RepositoryCleanupTenantState = known.firstOrNull { it.raw == `raw` } ?: Unknown(`raw`)
    }
}
