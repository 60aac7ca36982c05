package life.lifeos.core.featurekit.telegram

import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.core.telegram.TelegramReadFailure
import life.lifeos.core.telegram.TelegramWrite

/**
 * Whether a [TelegramReadFailure] says the device is not online. A failure carrying a
 * refusal is never offline.
 */
val TelegramReadFailure.offline: Boolean
    get() = refusal == null && error.isConnectionFailure()

/** Whether the write went unanswered for lack of a connection. */
val TelegramWrite<*>.offline: Boolean
    get() = this is TelegramWrite.Unanswered && refusal == null && error?.isConnectionFailure() == true
