/*
 * Shows one mail conversation and connects it to a MailThreadModel. MailThreadScreen creates the
 * model from the services and route, starts it, stops it on disposal and flushes the draft when
 * the lifecycle stops. It also turns changes in the model's state into toasts and a back
 * navigation. User input leaves through ThreadActions and MessageHandlers, whose lambdas launch
 * the model's suspending calls in the composition's coroutine scope. ThreadContent picks a view
 * from the thread phase, and ThreadMenu and ReplyBox read the same ThreadState to enable or hide
 * their controls.
 */
package life.lifeos.feature.mail.thread

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.connection.OfflineUnavailableHint
import life.lifeos.core.featurekit.connection.actionStatusTone
import life.lifeos.core.featurekit.connection.announcingStatus
import life.lifeos.core.featurekit.connection.connectionStatusKey
import life.lifeos.core.featurekit.connection.connectionSubtitle
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.navigation.MailLetterRoute
import life.lifeos.core.navigation.MailThreadRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.list.MailFailedState

/** One open conversation: scrollable messages above a reply box. */
@Composable
fun MailThreadScreen(services: MailServices, route: MailThreadRoute) {
    // Keying remember on services and route means a new route builds a fresh model, while the old
    // model is stopped by the DisposableEffect below.
    val model = remember(services, route) { MailThreadModel(services, route.accountId, route.threadId) }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // Keyed on the model, so start runs once for each model instance and never again on
    // recomposition.
    LaunchedEffect(model) { model.start() }
    // Disposal saves the reply draft and stops the hints when the screen leaves composition or the
    // route changes and a new model replaces this one.
    DisposableEffect(model) { onDispose { model.stop() } }
    // ON_STOP covers backgrounding, where the screen can stay composed and stop is not called, so
    // the draft is flushed here as well.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { model.flushDraft() }
    // Keyed on replyPhase, so the toast fires once each time the phase changes to Sent; a phase
    // that stays Sent across recompositions does not repeat it.
    LaunchedEffect(state.replyPhase) {
        if (state.replyPhase == life.lifeos.feature.mail.thread.ReplyPhase.Sent) {
            services.toasts.show(
                localizer.text(StringKeys.mailThreadSent),
            )
        }
    }
    // A null done means no action has finished yet; once it is set, the confirmation toast shows
    // and the screen goes back, or only the toast shows if the navigator is null.
    LaunchedEffect(state.done) {
        val done = state.done ?: return@LaunchedEffect
        services.toasts.show(localizer.text(doneText(done)))
        services.navigator?.back()
    }
    // The arguments are positional, so their order must match ThreadActions; ThreadContent reads
    // them as retry, edit, send and act.
    val actions = ThreadActions(
        { scope.launch { model.reload() } },
        model::editReply,
        { scope.launch { model.sendReply() } },
        { action -> scope.launch { model.act(action) } },
    )
    // The first and third handlers both call download and differ only by save = true; the second
    // opens a single letter by pushing a route built from this thread's account, thread and
    // message ids.
    val messages = MessageHandlers(
        { message, attachment -> scope.launch { model.download(message, attachment) } },
        { message ->
            services.navigator?.push(MailLetterRoute(route.accountId, route.threadId, message.id))
        },
        { message, attachment -> scope.launch { model.download(message, attachment, save = true) } },
    )
    ThreadContent(state, actions, messages)
}

/**
 * This when is used as a value, so it must stay exhaustive: a new ThreadAction value will not
 * compile until it gets its own confirmation key here.
 */
private fun doneText(action: ThreadAction) = when (action) {
    ThreadAction.Archive -> StringKeys.nativeMailActionsArchived
    ThreadAction.Trash -> StringKeys.nativeMailActionsTrashed
    ThreadAction.Restore -> StringKeys.nativeMailActionsRestored
    ThreadAction.MarkUnread -> StringKeys.nativeMailActionsMarkedUnread
}

@Composable
fun ThreadContent(
    state: ThreadState,
    actions: ThreadActions,
    messages: MessageHandlers,
) {
    Column(Modifier.fillMaxSize().background(Palette.canvas).imePadding()) {
        // The subject is used only in the Ready phase and only when it is not blank; a subject of
        // "" or "  " becomes null through ifBlank and falls back to the no-subject text, as do the
        // Loading and Failed phases.
        ScreenHeader(
            (state.phase as? ThreadPhase.Ready)?.thread?.subject?.ifBlank { null }
                ?: text(StringKeys.mailRowNoSubject),
            Modifier.announcingStatus(connectionStatusKey()),
            connectionSubtitle(null),
        ) {
            // The action menu is built only once a thread is loaded.
            if (state.phase is ThreadPhase.Ready) {
                ThreadMenu(state, actions.act)
            }
        }
        when (val phase = state.phase) {
            ThreadPhase.Loading -> LoadingState(text(StringKeys.mailThreadOpening))
            is ThreadPhase.Failed ->
                if (phase.error.isConnectionFailure()) {
                    OfflineNotice(testId = "mail-thread-offline", retry = actions.retry)
                } else {
                    MailFailedState(text(StringKeys.mailThreadFailed), phase.error.mayOfferRetry, actions.retry)
                }
            is ThreadPhase.Ready -> {
                // A read failure does not hide the loaded thread: the banner pairs the failure
                // with state.savedAt and its localized message and offers retry.
                state.readFailure?.let { failure ->
                    val localizer = life.lifeos.core.designsystem.LocalLocalizer.current
                    SnapshotNoticeBanner(
                        SnapshotNotice(failure, state.savedAt, localizer.message(failure)),
                        testId = "mail-thread-notice",
                        retry = actions.retry,
                        modifier = Modifier.padding(horizontal = Spacing.step3),
                    )
                }
                // This is separate from readFailure, and its tone is a warning when failureOffline
                // is set and an error otherwise.
                state.failure?.let { failure ->
                    life.lifeos.core.designsystem.InlineStatus(
                        text = failure,
                        modifier = Modifier.fillMaxWidth().padding(
                            horizontal = Spacing.step3,
                        ).testTag("mail-thread-failure"),
                        tone = when {
                            state.failureOffline ->
                                life.lifeos.core.designsystem.InlineStatusTone.Warning
                            else -> life.lifeos.core.designsystem.InlineStatusTone.Error
                        },
                    )
                }
                // weight(1f) gives the list all height left over by the banners and the reply box,
                // so the reply box stays below the list; the outer imePadding lifts both above the
                // keyboard.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f).testTag("mail-thread"),
                    contentPadding = PaddingValues(Spacing.step3),
                    verticalArrangement = Arrangement.spacedBy(Spacing.step3),
                ) {
                    // Items are keyed by message id, so each item's state follows its message when
                    // messages are added or moved; lazy lists reject duplicate keys, so ids must
                    // be unique within a thread.
                    val content = MailThreadScreenItemContent(phase.thread.messages, messages, state, phase)
                    items(phase.thread.messages.size, key = { phase.thread.messages[it].id }) { index ->
                        with(content) { Item(index) }
                    }
                }
                ReplyBox(state, actions.edit, actions.send)
            }
        }
    }
}

// In the trash only restore and trash apply; elsewhere unread, archive and trash.
@Composable
private fun RowScope.ThreadMenu(state: ThreadState, act: (ThreadAction) -> Unit) {
    // Every button shares this flag, so no action can start while another is running or while
    // writing is not allowed.
    val idle = state.acting == null && rememberCanWrite()
    // With inTrash false, the menu shows unread, archive and trash; with inTrash true, only
    // restore.
    if (!state.inTrash) {
        life.lifeos.core.designsystem.IconButton(
            life.lifeos.core.designsystem.icons.IconName.MAIL_UNREAD,
            text(StringKeys.nativeMailActionsMarkUnread),
            "mail-action-unread",
            { act(ThreadAction.MarkUnread) },
            enabled = idle,
        )
        life.lifeos.core.designsystem.IconButton(
            life.lifeos.core.designsystem.icons.IconName.MAIL_ARCHIVE,
            text(StringKeys.nativeMailActionsArchive),
            "mail-action-archive",
            { act(ThreadAction.Archive) },
            enabled = idle,
        )
    }
    // Restore and trash rule each other out, so exactly one of the two buttons is shown.
    if (state.inTrash) {
        life.lifeos.core.designsystem.IconButton(
            life.lifeos.core.designsystem.icons.IconName.UNDO,
            text(StringKeys.nativeMailActionsRestore),
            "mail-action-restore",
            { act(ThreadAction.Restore) },
            enabled = idle,
        )
    } else {
        life.lifeos.core.designsystem.IconButton(
            life.lifeos.core.designsystem.icons.IconName.TRASH,
            text(StringKeys.nativeMailActionsTrash),
            "mail-action-trash",
            { act(ThreadAction.Trash) },
            enabled = idle,
        )
    }
}

/**
 * The reply editor is given a line range from one to five.
 */
private val REPLY_LINES = 1..5

@Composable
private fun ReplyBox(state: ThreadState, editReply: (String) -> Unit, sendReply: () -> Unit) {
    val localizer = LocalLocalizer.current
    // While sending, the editor is locked so the text being sent cannot change, and the button
    // shows its busy state.
    val sending = state.replyPhase == ReplyPhase.Sending
    Column(
        Modifier.fillMaxWidth().padding(Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        (state.replyPhase as? ReplyPhase.Refused)?.let { refusal ->
            life.lifeos.core.designsystem.InlineStatus(
                text = localizer.message(refusal.error),
                modifier = Modifier.fillMaxWidth().testTag("mail-reply-error"),
                tone = refusal.error.actionStatusTone,
            )
        }
        // The offline hint sits above the editor.
        OfflineUnavailableHint(Modifier.fillMaxWidth())
        LifeOSTextEditor(
            text(StringKeys.mailThreadReplyPlaceholder),
            state.reply,
            editReply,
            "mail-reply-text",
            enabled = !sending,
            lines = REPLY_LINES,
        )
        // The button is enabled when canReply is true or a send is running; for example, canReply
        // false and a phase other than Sending leaves it disabled, while Sending keeps it enabled
        // and busy whatever canReply says.
        LifeOSButton(
            text(if (sending) StringKeys.mailThreadSending else StringKeys.mailThreadSend),
            "mail-reply-send",
            sendReply,
            busy = sending,
            kind = ButtonKind.Primary,
            enabled = state.canReply || sending,
            fullWidth = true,
        )
    }
}
