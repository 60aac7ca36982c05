/*
 * Keeps the message-menu state for one room or thread and turns menu choices into effects: updates
 * to a private state flow, navigation, clipboard copies, or coroutines launched in the model's
 * scope. The UI reads `state` for the open menu, unsent menu, readers sheet, full text, forward
 * list and pending delete. Results go back through `hooks`, a replaceable var whose defaults
 * return null or do nothing. Deleting takes two steps: `perform` or `deleteSelected` stage a
 * `DeleteRequest`, `deleteForEveryone` may adjust it, and `confirmDelete` clears it and starts the
 * network work. Failed calls are turned into an `ApiError`, shown as a failure toast and logged as
 * a warning.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.HiddenMessage
import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessagesDeleted
import life.lifeos.core.contracts.SetMessageReaction
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AnswerFaces
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.exports.SavedReach
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoomActivityRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.OutgoingMessage
import life.lifeos.core.sync.ReactionDelivery
import life.lifeos.core.sync.deleteMessages
import life.lifeos.core.sync.hide
import life.lifeos.core.telegram.SavedExportRequest
import life.lifeos.feature.conversation.composer.AppComposerServices
import life.lifeos.feature.conversation.logic.ChatPath
import life.lifeos.feature.conversation.logic.DeleteReach
import life.lifeos.feature.conversation.logic.MenuContext
import life.lifeos.feature.conversation.logic.MessageAction
import life.lifeos.feature.conversation.logic.MessageMenuLayout
import life.lifeos.feature.conversation.logic.MessageMenuRules
import life.lifeos.feature.conversation.logic.PinMark

class MessageActions(
    val roomId: String,
    val threadRootId: String?,
    private val pins: PinsModel?,
    private val context: ModelContext,
) {
    /**
     * Read from `context` on each access, not cached.
     */
    private val services: AppServices get() = context.services

    private val scope: CoroutineScope get() = context.scope

    private val forwarding = ForwardDelivery(AppComposerServices(services), roomId, services.onboarding::refresh)

    internal val report = MessageReport(AppComposerServices(services), roomId, scope)

    /**
     * Given `services.mainScope` rather than the model's own scope.
     */
    val blocking = PersonBlockFlow(PersonBlockFlow.Ports(services), services.mainScope)

    internal val telegramSaved = TelegramSavedCopy(roomId, TelegramSavedCopy.Ports(services), scope)

    /**
     * Uses the same `accounts` as `telegramSaved`, so both read one account list.
     */
    internal val telegramSend = TelegramSend(telegramSaved.accounts, TelegramSend.Ports(services), scope)

    val selection = MessageSelection()

    val answerFaces = AnswerFaces(services.accountDefaults)

    private val mutableState = MutableStateFlow(MessageActionState())

    internal val state: StateFlow<MessageActionState> = mutableState.asStateFlow()

    /**
     * With the defaults, `room()` returns null, so `layout` and `mayDeleteOthers` see an unknown
     * room until the hooks are replaced.
     */
    var hooks = MessageHooks({ null }, {}, {}, {}, {})

    /**
     * The defaults read the current values of the Telegram flows. With no room known, the context
     * has isGroup, canManage and isSubscriber false. canPost is true, because null != false.
     * selects is true outside a thread.
     */
    fun layout(
        message: RoomMessage,
        saved: SavedReach = telegramSaved.reach.value,
        sends: Boolean = telegramSend.offered.value,
    ): MessageMenuLayout {
        val room = hooks.room()
        // Subscribers are channel members whose room has `canPost == false`.
        val cm =
            MenuContext(
                isGroup = room?.purpose == RoomInfoPurpose.Group,
                canManage = room?.canManage == true,
                isSubscriber = room?.purpose == RoomInfoPurpose.Channel &&
                        room.canPost == false,
                pin = pinState(message.id),
                inThread = threadRootId != null,
                // No replying where the room doesn't accept posts.
                canPost = room?.canPost != false,
                reportable = MessageMenuRules.isReportableRoom(room),
                agentReportable = MessageMenuRules.isAgentReportableRoom(room),
                savesToTelegram = saved == SavedReach.TextCopy,
                exportsToSaved = saved.exports,
                sendsToTelegram = sends,
                // Selection is offered only in the main timeline, and never in channels.
                selects = threadRootId == null && room?.purpose != RoomInfoPurpose.Channel,
            )
        return MessageMenuRules.layout(message, cm)
    }

    /**
     * Replaces any earlier target, so only one message menu is open at a time.
     */
    fun openMenu(message: RoomMessage) = mutableState.update { it.copy(menuTarget = message) }

    fun closeMenu() {
        mutableState.update { it.copy(menuTarget = null) }
    }

    fun openUnsentMenu(outgoing: OutgoingMessage) = mutableState.update { it.copy(unsentTarget = outgoing) }

    fun closeUnsentMenu() {
        mutableState.update { it.copy(unsentTarget = null) }
    }

    /**
     * The menu is closed before the hook runs, so the unsent menu does not stay open over a resend
     * or a discard.
     */
    fun resendUnsent(outgoing: OutgoingMessage) {
        closeUnsentMenu()
        hooks.resend(outgoing)
    }

    fun discardUnsent(outgoing: OutgoingMessage) {
        closeUnsentMenu()
        hooks.discard(outgoing)
    }

    /** Closes the menu, then runs [action] in the model's scope. */
    fun performDetached(action: suspend () -> Unit) {
        closeMenu()
        scope.launch { action() }
    }

    /**
     * A null message clears the sheet; the same applies to `showFullText`.
     */
    fun showReaders(message: RoomMessage?) = mutableState.update { it.copy(readersOf = message) }

    fun showFullText(message: RoomMessage?) = mutableState.update { it.copy(fullTextOf = message) }

    fun cancelForward() = mutableState.update { it.copy(forwarding = emptyList()) }

    /**
     * The selection stays active here. `forward` and `exportToSaved` exit it later.
     */
    fun forwardSelected() = mutableState.update { it.copy(forwarding = selection.inChatOrder()) }

    /**
     * Clears any pending forward and ends selection before the export starts. The ids go in the
     * order of `messages`.
     */
    fun exportToSaved(messages: List<RoomMessage>) {
        mutableState.update { it.copy(forwarding = emptyList()) }
        selection.exit()
        telegramSaved.export(SavedExportRequest(messages.map(RoomMessage::id)))
    }

    fun cancelDelete() = mutableState.update { it.copy(deleting = null) }

    /**
     * Closes the menu first, then dispatches. Delete only stages a request for the confirmation
     * dialog.
     */
    fun perform(
        action: MessageAction,
        message: RoomMessage,
    ) {
        closeMenu()
        when (action) {
            MessageAction.Reply -> hooks.reply(message)
            MessageAction.CopyText ->
                copy(message.text, StringKeys.conversationMessageActionListTextCopied)
            MessageAction.Forward -> mutableState.update { it.copy(forwarding = listOf(message)) }
            // Pin passes true and Unpin passes false. With no pins model, the launched coroutine
            // does nothing.
            MessageAction.Pin, MessageAction.Unpin ->
                scope.launch { pins?.change(message.id, action == MessageAction.Pin) }
            // Opens the same room with this message as the thread root; nothing happens when there
            // is no navigator.
            MessageAction.ThreadReply ->
                services.navigator?.push(ConversationRoute(roomId, threadRootId = message.id))
            MessageAction.Edit -> hooks.edit(message)
            MessageAction.CopyLink -> copy(link(message), StringKeys.conversationMessageActionListLinkCopied)
            MessageAction.Report -> report.open(message)
            MessageAction.ReportAgent -> report.open(message, ReportSubject.Agent)
            MessageAction.Delete ->
                mutableState.update {
                    it.copy(
                        deleting =
                            DeleteRequest.of(
                                message,
                                mayDeleteOthers = MessageMenuRules.mayDeleteOthers(hooks.room()),
                            ),
                    )
                }
            MessageAction.OpenTask ->
                services.navigator?.push(RoomActivityRoute(roomId))
            MessageAction.SaveToTelegram -> telegramSaved.save(message)
            MessageAction.ExportToSaved -> telegramSaved.export(SavedExportRequest(listOf(message.id)))
            MessageAction.SendToTelegram -> telegramSend.open(message)
            MessageAction.Select -> selection.begin(message)
        }
    }

    /** Sends a reaction through the sync outbox on the IO context. A reaction kept for later
     * delivery nudges sync recovery and yields no message. */
    private suspend fun queuedReaction(
        messageId: String,
        reaction: SetMessageReaction,
    ): RoomMessage? =
        when (val delivery = withContext(services.sync.io) { services.sync.outbox.reactions.send(roomId, messageId, reaction) }) {
            is ReactionDelivery.Applied -> delivery.message
            is ReactionDelivery.Refused -> throw delivery.error
            ReactionDelivery.Kept -> {
                // Queued, not delivered: poke recovery so it gets sent.
                services.sync.recovery.kick()
                null
            }
        }

    /** Closes the menu and toggles [emoji] on [message] through the reaction queue. */
    fun react(
        message: RoomMessage,
        emoji: MessageReaction,
    ) {
        closeMenu()
        reactions.toggle(message, emoji)
    }

    /**
     * The `show` lambda reads `hooks` when it runs, so hooks replaced after construction still
     * receive reaction results. `scope` is read once, here.
     */
    private val reactions =
        ReactionQueue(
            send = ::queuedReaction,
            show = { hooks.apply(it) },
            failed = { failure, messageId -> report(failure, "message_react_failed", messageId) },
            scope = scope,
        )

    /**
     * Does nothing when no delete is staged. A request whose reach is OnlyForMe ignores the
     * checkbox: checked = true leaves its `forEveryone` unchanged.
     */
    fun deleteForEveryone(checked: Boolean) =
        mutableState.update {
            it.copy(
                deleting =
                    it.deleting?.let { request ->
                        if (request.reach == DeleteReach.OnlyForMe) {
                            request
                        } else {
                            request.copy(forEveryone = checked)
                        }
                    },
            )
        }

    /** Opens the delete dialog for the selected messages; nothing is deleted until it is
     *  confirmed. */
    fun deleteSelected() {
        // Messages are taken in chat order; an empty selection opens no dialog.
        val messages = selection.inChatOrder()
        if (messages.isEmpty()) return
        mutableState.update {
            it.copy(
                deleting =
                    DeleteRequest.of(
                        messages,
                        mayDeleteOthers = MessageMenuRules.mayDeleteOthers(hooks.room()),
                    ),
            )
        }
    }

    fun confirmDelete() {
        // The staged request is read, then cleared before any work starts, so the dialog closes at
        // once even while the request is running.
        val deleting = mutableState.value.deleting ?: return
        mutableState.update { it.copy(deleting = null) }
        if (deleting.isBatch) {
            deleteBatch(deleting)
            return
        }
        val message = deleting.message
        scope.launch {
            if (deleting.forEveryone) {
                // Deleting for everyone returns the updated message, which replaces the bubble
                // through `hooks.apply`.
                val result: Result<RoomMessage> =
                    try {
                        Result.success(services.messenger.delete(message.id))
                    } catch (cancelled: CancellationException) {
                        throw cancelled
                    } catch (failure: Exception) {
                        Result.failure(ApiError.wrap(failure))
                    }
                result.onSuccess { hooks.apply(it) }
                result.exceptionOrNull()?.let { report(it, "message_delete_failed", message.id) }
            } else {
                val result: Result<HiddenMessage> =
                    try {
                        Result.success(services.messenger.hide(message.id))
                    } catch (cancelled: CancellationException) {
                        throw cancelled
                    } catch (failure: Exception) {
                        Result.failure(ApiError.wrap(failure))
                    }
                // Hidden only for this account: drop it from the local window.
                result.onSuccess { hooks.forget(message.id) }
                result.exceptionOrNull()?.let { report(it, "message_hide_failed", message.id) }
            }
        }
    }

    /** Deletes the batch one request at a time, stopping at the first failure. Messages from
     * requests that already succeeded stay settled. */
    private fun deleteBatch(request: DeleteRequest) {
        selection.exit()
        scope.launch {
            // `MessageBatch.requests` splits the staged request into one or more network inputs,
            // which are sent one after another.
            for (input in MessageBatch.requests(request)) {
                val result: Result<RoomMessagesDeleted> =
                    try {
                        Result.success(services.messenger.deleteMessages(roomId, input))
                    } catch (cancelled: CancellationException) {
                        throw cancelled
                    } catch (failure: Exception) {
                        Result.failure(ApiError.wrap(failure))
                    }
                // Only messages whose ids the server lists are settled, using the server's own
                // `forEveryone` flag. If the response names 2 of 3 ids, the third bubble stays as
                // it is.
                result.onSuccess { done ->
                    request.messages.filter { it.id in done.messageIds }.forEach { message ->
                        settleDeleted(message, forEveryone = done.forEveryone)
                    }
                }

                result.exceptionOrNull()?.let {
                    // The log names only the first id of the failing input. `return@launch` stops
                    // the remaining inputs.
                    report(it, "message_batch_delete_failed", input.messageIds.first())
                    return@launch
                }
            }
        }
    }

    /** Erase one bubble from this device.
     *
     * Deleted-for-everyone messages are replaced with their deleted form; the others are
     * forgotten. */
    private fun settleDeleted(
        message: RoomMessage,
        forEveryone: Boolean,
    ) {
        if (forEveryone) {
            hooks.apply(MessageBatch.deletedForEveryone(message))
        } else {
            hooks.forget(message.id)
        }
    }

    fun forward(
        messages: List<RoomMessage>,
        target: RoomEntry,
        comment: String = "",
    ) {
        // The forward list and the selection are cleared before delivery starts; `comment`
        // defaults to an empty string.
        mutableState.update { it.copy(forwarding = emptyList()) }
        selection.exit()
        scope.launch { forwarding.deliver(messages, target, comment) }
    }

    /**
     * Builds the web URL from the room, the thread root (if any) and the message id.
     */
    fun link(message: RoomMessage): String =
        services.contour.webURL(ChatPath.path(roomId, threadRootId, message.id)).toString()

    fun copy(
        text: String,
        confirmation: StringKey,
    ) {
        // The clipboard reports success as a boolean; false shows a generic error toast in place
        // of the confirmation.
        if (context.clipboard.copy(text)) {
            services.toasts.show(services.localizer.text(confirmation))
        } else {
            services.toasts.show(services.localizer.text(StringKeys.errorUnknown), ToastCenter.Kind.Error)
        }
    }

    /**
     * Unknown when there is no pins model, no snapshot yet, or a snapshot whose pins are not known
     * yet.
     */
    private fun pinState(messageId: String): PinMark {
        val snapshot = pins?.state?.value ?: return PinMark.Unknown
        if (!snapshot.isKnown) return PinMark.Unknown
        return if (snapshot.isPinned(messageId)) PinMark.Pinned else PinMark.Unpinned
    }

    /**
     * The failure is converted to an `ApiError` once. That value feeds the localized toast and the
     * `logReason` in the warning, which is tagged with the room and message ids.
     */
    private fun report(
        failure: Throwable,
        event: String,
        messageId: String,
    ) {
        val apiError = failure.apiError
        services.toasts.showFailure(apiError, services.localizer.message(apiError))
        services.logger.warning(event, mapOf("room" to roomId, "message" to messageId, "reason" to apiError.logReason))
    }
}
