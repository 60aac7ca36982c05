/*
 * Exposes an observable session phase stream plus suspending phase and tenant lookups.
 */
package life.lifeos.core.session

import kotlinx.coroutines.flow.StateFlow

interface SessionProvider {
    fun phases(): StateFlow<SessionPhase>

    suspend fun currentPhase(): SessionPhase?

    suspend fun viewerTenantId(): String?
}
