/*
 * Adds one keyed offline-notice item to a lazy list, and only while the realtime notice is
 * Offline. Its retry launches refreshConnection on the host's scope, so the tap never blocks the
 * composition.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.lazy.LazyListScope
import kotlinx.coroutines.launch
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.realtime.RealtimeNotice

/** The offline banner at the top of the list; its retry reconnects the realtime channel. */
internal fun LazyListScope.connectionStrip(notice: RealtimeNotice?, host: RegisterHost) {
    if (notice != RealtimeNotice.Offline) return
    item(key = "register-connection", contentType = "register-connection") {
        OfflineNotice(testId = "room-list-offline", retry = { host.scope.launch { host.model.context.refreshConnection() } })
    }
}
