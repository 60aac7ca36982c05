package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.contracts.RoomMessageRole

/**
 * The long-press menu: what a message offers depends on what the viewer may
 * do to it, not on the message alone.
 *
 * **Report is room-kind-gated, not authority-gated.** It asks "is this room a
 * group/direct/channel?", not "is there a moderator?".
 */
public object MessageMenuRules {
    /** Room kinds whose messages may be reported. */
    private val REPORTABLE_PURPOSES =
        setOf(
            RoomInfoPurpose.Group,
            RoomInfoPurpose.Direct,
            RoomInfoPurpose.Channel,
        )

    /** Rooms that never offer an agent report. */
    private val AGENTLESS_PURPOSES = setOf(RoomInfoPurpose.Saved)

    /**
     * Report an agent: anywhere but an agentless room, and never in an
     * official room.
     */
    public fun isAgentReportableRoom(room: RoomInfo?): Boolean =
        room != null && room.purpose !in AGENTLESS_PURPOSES && room.official != true

    /** Actions that post into the room; dropped where the viewer cannot post. */
    internal val postingActions =
        setOf(MessageAction.Reply, MessageAction.Edit, MessageAction.ThreadReply)

    /** The only actions a subscriber is offered — never authoring. */
    internal val subscriberActions =
        setOf(
            MessageAction.Forward,
            MessageAction.CopyText,
            MessageAction.CopyLink,
            MessageAction.Report,
            MessageAction.ReportAgent,
            MessageAction.SaveToTelegram,
            MessageAction.ExportToSaved,
            MessageAction.SendToTelegram,
            MessageAction.Select,
        )

    /**
     * Editable: the viewer's own plain chat text — not a service event, a
     * forwarded copy, a slash command, or a voice message.
     */
    public fun isEditable(message: RoomMessage): Boolean =
        message.author.isSelf &&
            message.role == RoomMessageRole.User &&
            message.text.isNotBlank() &&
            message.serviceEvent == null &&
            message.forwardedFrom == null &&
            message.command == null &&
            message.voice == null

    /**
     * The viewer's own message, written as a person under the user role and
     * not a service event.
     */
    public fun isOwn(message: RoomMessage): Boolean =
        message.author.isSelf &&
            message.author.kind == RoomMessageAuthorKind.Person &&
            message.role == RoomMessageRole.User &&
            message.serviceEvent == null

    /** A room of a reportable kind. Official rooms are never reported. */
    public fun isReportableRoom(room: RoomInfo?): Boolean =
        room != null && room.purpose in REPORTABLE_PURPOSES && room.official != true

    /** Reportable: someone else's plain content. */
    public fun isReportable(message: RoomMessage): Boolean =
        !message.author.isSelf &&
            message.author.kind == RoomMessageAuthorKind.Person &&
            message.role == RoomMessageRole.User &&
            message.serviceEvent == null &&
            message.deletedAt == null

    /**
     * Reportable to the agent's owner account: an agent's message, or an
     * assistant reply tied to an execution.
     */
    public fun isAgentReportable(message: RoomMessage): Boolean =
        message.deletedAt == null &&
            message.serviceEvent == null &&
            (
                message.author.kind == RoomMessageAuthorKind.Agent ||
                    (message.role == RoomMessageRole.Assistant && message.executionId != null)
            )

    /** Savable to Telegram: plain text only, without artifacts. */
    public fun isSavableText(message: RoomMessage): Boolean =
        message.deletedAt == null &&
            message.serviceEvent == null &&
            message.artifacts.isNullOrEmpty() &&
            message.text.isNotBlank()

    /**
     * A concrete thing exists to export: text or an artifact. A service event
     * has nothing to export.
     */
    public fun isExportable(message: RoomMessage): Boolean {
        // Deleted and service-event messages are rejected first, so any text or artifacts left on
        // them never make them exportable.
        if (message.deletedAt != null || message.serviceEvent != null) return false
        return message.text.isNotBlank() || !message.artifacts.isNullOrEmpty()
    }

    /**
     * How far a delete can reach:
     *   - your own message: for everyone by default;
     *   - someone else's, where others' messages may be deleted: for everyone
     *     as an explicit offer;
     *   - everything else, including deleted messages and service events:
     *     only for me.
     */
    public fun deleteReach(
        message: RoomMessage,
        mayDeleteOthers: Boolean,
    ): DeleteReach =
        when {
            // This branch has to stay first. isOwn does not look at deletedAt, so without it a
            // deleted own message would be deletable for everyone.
            message.deletedAt != null || message.serviceEvent != null -> DeleteReach.OnlyForMe
            isOwn(message) -> DeleteReach.ForEveryoneByDefault
            mayDeleteOthers -> DeleteReach.ForEveryoneOffered
            else -> DeleteReach.OnlyForMe
        }

    /**
     * Room-level authority to delete others' messages: a room manager, or
     * anyone in a Direct room.
     */
    public fun mayDeleteOthers(room: RoomInfo?): Boolean =
        room?.canManage == true || room?.purpose == RoomInfoPurpose.Direct

    /**
     * These are the rows every message starts from. A live message always gets Reply and Delete
     * here. Reply is dropped later where the viewer cannot post, and Delete where the viewer is a
     * subscriber.
     */
    public fun base(message: RoomMessage): List<MessageAction> {
        if (message.deletedAt != null) {
            // A deleted message offers only its link and deletion.
            return listOf(MessageAction.CopyLink, MessageAction.Delete)
        }
        return buildList {
            add(MessageAction.Reply)
            add(MessageAction.Forward)
            if (message.text.isNotBlank()) add(MessageAction.CopyText)
            add(MessageAction.CopyLink)
            if (isEditable(message)) add(MessageAction.Edit)
            add(MessageAction.Delete)
        }
    }

    /** The full menu for [message] viewed under [context]: the base rows plus
     *  the conditional ones, then narrowed to exactly what the viewer may do. */
    public fun actions(
        message: RoomMessage,
        context: MenuContext,
    ): List<MessageAction> =
        buildList {
            addAll(base(message))
            if (isReportable(message) && context.reportable) add(MessageAction.Report)
            if (isAgentReportable(message) && context.agentReportable) add(MessageAction.ReportAgent)
            // Saving to Telegram gives way to the export when that targets Saved.
            if (!context.exportsToSaved &&
                context.savesToTelegram && isSavableText(message)
            ) {
                // SaveToTelegram and ExportToSaved never appear together. This row is skipped
                // whenever exportsToSaved is set, even when the message turns out not to be
                // exportable and so gets neither row.
                add(MessageAction.SaveToTelegram)
            }
            if (context.exportsToSaved && isExportable(message)) {
                add(MessageAction.ExportToSaved)
            }
            if (context.sendsToTelegram && isExportable(message)) {
                add(MessageAction.SendToTelegram)
            }
            if (context.selects && message.deletedAt == null && message.serviceEvent == null) {
                add(MessageAction.Select)
            }
        }.let {
            // Subscribers only get the whitelist. In-context rows are never added for them, and
            // Reply, Edit and Delete fall away because they are not in subscriberActions. canPost
            // is not consulted on this path.
            if (context.isSubscriber) {
                it.filter { a -> a in subscriberActions }
            } else {
                // The posting filter runs after the in-context rows are joined, so ThreadReply is
                // removed as well where the viewer cannot post.
                val all = it + inContext(message, context)
                if (context.canPost) all else all.filter { a -> a !in postingActions }
            }
        }

    /** Rows that need conversation context to know whether they apply: thread
     *  reply, pin, and the task behind an execution. */
    private fun inContext(
        message: RoomMessage,
        context: MenuContext,
    ): List<MessageAction> =
        buildList {
            threadReply(message, context)?.let { add(it) }
            pinAction(message, context)?.let { add(it) }
            // OpenTask is not gated on deletion, so a deleted message tied to an execution still
            // offers it.
            if (message.executionId != null) add(MessageAction.OpenTask)
        }

    /** "Reply in thread": offered only in a group, not from inside a thread,
     *  and not on a message that already roots one. */
    private fun threadReply(
        message: RoomMessage,
        context: MenuContext,
    ): MessageAction? {
        // A message that already roots a thread opens it, not reply-into it.
        val hasThread = message.hasReplies == true && message.threadRootId == null
        // A message inside a thread (threadRootId set) counts as having no thread of its own here,
        // even when it has replies.
        val offered =
            context.isGroup &&
                !context.inThread &&
                !hasThread &&
                message.deletedAt == null
        return if (offered) MessageAction.ThreadReply else null
    }

    /** Pin / Unpin by the known pin state, in a group the viewer manages. */
    private fun pinAction(
        message: RoomMessage,
        context: MenuContext,
    ): MessageAction? =
        if (!context.isGroup || !context.canManage || message.deletedAt != null) {
            null
        } else {
            // An unknown pin state offers neither Pin nor Unpin rather than guessing which one
            // applies.
            when (context.pin) {
                PinMark.Pinned -> MessageAction.Unpin
                PinMark.Unpinned -> MessageAction.Pin
                PinMark.Unknown -> null
            }
        }

    private val quickOrder =
        listOf(
            MessageAction.Reply,
            MessageAction.CopyText,
            MessageAction.Forward,
            MessageAction.CopyLink,
        )

    private val rowOrder =
        listOf(
            MessageAction.ExportToSaved,
            MessageAction.SaveToTelegram,
            MessageAction.SendToTelegram,
            MessageAction.Select,
            MessageAction.ThreadReply,
            MessageAction.Edit,
            MessageAction.Pin,
            MessageAction.Unpin,
            MessageAction.OpenTask,
            MessageAction.CopyLink,
            MessageAction.Report,
            MessageAction.ReportAgent,
            MessageAction.Delete,
        )

    /**
     * An action missing from rowOrder ranks rowOrder.size (13), after every listed one. For
     * example, Forward ranks 13 while Delete ranks 12. sortedBy is stable, so unlisted actions
     * keep their order from actions().
     */
    internal fun rank(action: MessageAction): Int = rowOrder.indexOf(action).let { if (it >= 0) it else rowOrder.size }

    /** The menu laid out for the surface: the most-used actions as a quick row
     *  (not on deleted messages), the rest as rows in [rowOrder], unlisted
     *  ones last. */
    public fun layout(
        message: RoomMessage,
        context: MenuContext,
    ): MessageMenuLayout {
        val all = actions(message, context)
        // The quick row follows quickOrder's sequence, not the menu's: Reply, CopyText, Forward,
        // CopyLink. A deleted message has no quick row, so its CopyLink lands among the rows. For
        // a non-subscriber that gives CopyLink (9) and Delete (12), plus OpenTask (8) ahead of
        // both when an execution is attached.
        val quick =
            if (message.deletedAt == null) quickOrder.filter { it in all } else emptyList()
        val rows =
            all
                .filter { it !in quick }
                .sortedBy { rank(it) }
        return MessageMenuLayout(quick, rows, message.deletedAt == null)
    }
}
