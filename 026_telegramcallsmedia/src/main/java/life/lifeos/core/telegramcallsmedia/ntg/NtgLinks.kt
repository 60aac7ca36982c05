/*
 * Maps each connection state to a MediaLink. Failed, Timeout and Closed all become
 * MediaLink.Failed carrying the lowercase state name, for example Timeout becomes "timeout".
 */
package life.lifeos.core.telegramcallsmedia.ntg

import life.lifeos.core.telegramcalls.MediaLink

/** Маппинг состояния соединения ntgcalls в [MediaLink]. */
object NtgLinks {
    fun of(connection: NtgConnection): MediaLink =
        when (connection) {
            NtgConnection.Connecting -> MediaLink.Connecting
            NtgConnection.Connected -> MediaLink.Connected
            NtgConnection.Failed,
            NtgConnection.Timeout,
            NtgConnection.Closed,
            -> MediaLink.Failed(connection.name.lowercase())
        }
}
