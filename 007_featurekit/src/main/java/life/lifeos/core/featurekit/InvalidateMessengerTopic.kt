/*
 * Suspending action that asks the sync hub to invalidate the Messenger sync topic.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.sync.SyncTopic

class InvalidateMessengerTopic(
    private val appServices: AppServices,
) {
    suspend operator fun invoke() {
        appServices.sync.hub.invalidate(
            SyncTopic.Messenger,
        )
    }
}
