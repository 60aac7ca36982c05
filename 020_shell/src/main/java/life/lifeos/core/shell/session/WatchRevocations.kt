/*
 * Suspends until the flow ends, calling handleServerRevocation per signal.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.Flow

internal suspend fun AppSessionSteps.watchRevocations(revocations: Flow<Unit>) {
    revocations.collect(RevocationCollector(this))
}
