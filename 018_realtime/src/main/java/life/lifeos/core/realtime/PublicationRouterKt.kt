/*
 * Maps each hint kind to the SyncHub topic it refreshes. It also holds the kind strings
 * PublicationRouter matches for Telegram call frames.
 */
@file:JvmName("PublicationRouterKt")

package life.lifeos.core.realtime

import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.sync.SyncTopic

/** Маппинг hint-kind → топик SyncHub; kinds без топика дают null. */
val RealtimeHintKind.topic: SyncTopic?
    get() = when (this) {
        RealtimeHintKind.MessengerChanged -> SyncTopic.Messenger
        RealtimeHintKind.AgentsChanged -> SyncTopic.Agents
        RealtimeHintKind.PresenceChanged -> SyncTopic.Presence
        RealtimeHintKind.TelegramChanged -> SyncTopic.Telegram
        RealtimeHintKind.TelegramActivity -> SyncTopic.TelegramActivity
        RealtimeHintKind.MailChanged -> SyncTopic.Mail
        RealtimeHintKind.MediaChanged -> SyncTopic.Media
        RealtimeHintKind.NotificationsChanged -> SyncTopic.Notifications
        RealtimeHintKind.TelegramGroupsChanged -> SyncTopic.TelegramGroups
        RealtimeHintKind.AccountChanged -> SyncTopic.Account
        // These kinds map to no topic. PublicationSink then logs "no_topic:" with the raw kind and
        // sends no hint to the hub.
        RealtimeHintKind.TasksChanged,
        RealtimeHintKind.FilesChanged,
        RealtimeHintKind.RepositoriesChanged,
        is RealtimeHintKind.Unknown,
        -> null
    }

/**
 * Matched by exact string equality before the generic call-signal fallback.
 */
internal const val TELEGRAM_CALL_KIND = "telegram.call"

internal const val TELEGRAM_CALL_SIGNAL_KIND = "telegram.call.signal"
