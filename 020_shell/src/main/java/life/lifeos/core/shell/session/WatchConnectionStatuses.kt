/*
 * Suspends until the status flow ends, running the recovery steps for each Connected status.
 */
package life.lifeos.core.shell.session

import kotlinx.coroutines.flow.Flow

import life.lifeos.core.realtime.ConnectionStatus

internal suspend fun AppSessionSteps.watchConnectionStatuses(statuses: Flow<ConnectionStatus>) {
    ConnectedStatusFlow(statuses).collect(ConnectionStatusCollector(this))
}
