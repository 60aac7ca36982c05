package life.lifeos.core.session

import life.lifeos.core.contracts.AuthUser

public sealed interface Restoration {
    /**
     * The user is at hand without going through a refresh.
     */
    public data class Known(
        public val user: AuthUser,
    ) : Restoration

    // Restoring has to go through a refresh.
    public data object ThroughRefresh : Restoration

    // There is no stored session to restore.
    public data object Absent : Restoration

    // The stored credential could not be read.
    public data object Unreadable : Restoration
}
