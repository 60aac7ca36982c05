package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The realtime change pulse vocabulary. Open: a wire string this binary does not know
 * decodes to [Unknown] instead of failing.
 */
@Serializable(with = RealtimeHintKindSerializer::class)
sealed interface RealtimeHintKind {
    /** Stable wire string. */
    val raw: String

    /**
     * Each raw string is the wire contract, so changing one makes pulses that carry the old string
     * decode as Unknown. A new kind must also be added to known, or of never returns it.
     */
    data object MessengerChanged : RealtimeHintKind { override val raw = "messenger.changed" }
    data object AgentsChanged : RealtimeHintKind { override val raw = "agents.changed" }
    data object PresenceChanged : RealtimeHintKind { override val raw = "presence.changed" }
    data object TelegramChanged : RealtimeHintKind { override val raw = "telegram.changed" }
    data object TelegramActivity : RealtimeHintKind { override val raw = "telegram.activity" }
    data object MailChanged : RealtimeHintKind { override val raw = "mail.changed" }
    data object FilesChanged : RealtimeHintKind { override val raw = "files.changed" }
    data object MediaChanged : RealtimeHintKind { override val raw = "media.changed" }
    data object NotificationsChanged : RealtimeHintKind { override val raw = "notifications.changed" }
    data object TasksChanged : RealtimeHintKind { override val raw = "tasks.changed" }
    data object RepositoriesChanged : RealtimeHintKind { override val raw = "repositories.changed" }
    data object TelegramGroupsChanged : RealtimeHintKind { override val raw = "telegram-groups.changed" }
    data object AccountChanged : RealtimeHintKind { override val raw = "account.changed" }

    /** A raw wire string this client predates, kept as is. */
    data class Unknown(override val raw: String) : RealtimeHintKind

    /**
     * of takes the first match in known, so raw strings must stay distinct; a duplicate would hide
     * the later kind.
     */
    companion object {
        /** The known pulse kinds; [Unknown] is not among them. */
        val known: List<RealtimeHintKind> =
            listOf(
                MessengerChanged,
                AgentsChanged,
                PresenceChanged,
                TelegramChanged,
                TelegramActivity,
                MailChanged,
                FilesChanged,
                MediaChanged,
                NotificationsChanged,
                TasksChanged,
                RepositoriesChanged,
                TelegramGroupsChanged,
                AccountChanged,
            )

        /** The kind matching [raw], or [Unknown] for a pulse this client predates. */
        fun of(raw: String): RealtimeHintKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
