package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramForwardOriginOrigin
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.backdropSource
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.overlayDock
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.feature.telegramchat.logic.ForwardOrigins
import life.lifeos.feature.telegramchat.logic.MessagePlace
import life.lifeos.feature.telegramchat.logic.OriginTarget
import life.lifeos.feature.telegramchat.logic.SavedChat
import life.lifeos.feature.telegramchat.logic.TelegramUploadLimit
import life.lifeos.feature.telegramchat.model.ContextView
import life.lifeos.feature.telegramchat.model.TelegramChatModel

// The message area below the header: live feed (or search results / saved-empty
// state), the composer over it, and the read-only fallback in place of one. The
// feed is the backdrop source the composer draws over.
@Composable
internal fun ChatBodyView(
    model: TelegramChatModel,
    state: TelegramMessageFeedState,
    backdrop: Backdrop,
) {
    val search by model.search.state.collectAsStateWithLifecycle()
    val context by model.context.view.collectAsStateWithLifecycle()
    val pins by model.pins.state.collectAsStateWithLifecycle()
    // Rebuilt only when the pinned list changes; the set gives each row a constant-time pinned
    // check.
    val pinned = remember(pins.messages) { pins.messages.mapTo(HashSet()) { it.id } }
    val imports = rememberImportsOffered()
    // Premium status of this chat's account, from the shared accounts flow.
    val accounts by LocalAppServices.current.telegram.accounts.state.collectAsStateWithLifecycle()
    // An account not found in the list counts as not premium.
    val premium = TelegramUploadLimit.accountOf(accounts.accounts, model.accountId)?.premium == true
    val dialog = state.dialog
    // The account can post unless the dialog says otherwise or the forum topic
    // is closed to it.
    val canSend = (dialog?.canSend != false) && !closedFor(model, state)
    val place = MessagePlace(
        canSend = canSend,
        saved = dialog?.saved == true,
        pinned = pinned,
        imports = imports,
        premium = premium,
    )
    val menu = rememberMessageMenu(model, place)
    val openOrigin = rememberOpenOrigin(model)
    val hooks = remember(model, menu, openOrigin) { ChatFeedHooks.of(model, menu, openOrigin) }
    SaveNotes(model)

    // A message context replaces the live body unless a search is open.
    if (context != ContextView.Live && !search.open) {
        val view = context
        // Remembered so the bound references stay stable across recompositions.
        ChatContextBody(
            view,
            dialog,
            hooks,
            ContextControls(
                remember(model.context) { model.context::retry },
                remember(model.context) { model.context::close },
            ),
        )
    } else LiveBody(model, state, hooks, backdrop)
}

// The live feed, the saved-empty state, or the open search's hits.
@Composable
private fun FeedOrHits(
    model: TelegramChatModel,
    state: TelegramMessageFeedState,
    hooks: ChatFeedHooks,
    inset: Dp,
) {
    val search by model.search.state.collectAsStateWithLifecycle()
    if (!search.open) {
        if (SavedChat.empty(state)) {
            SavedEmpty(inset)
        } else {
            ChatFeedView(state, hooks, bottomInset = inset)
        }
        return
    }
    val actions = remember(model) {
        SearchHitActions(
            { id -> model.search.close(); model.context.open(id) },
            model.search::retry,
            model.search::more,
        )
    }
    ChatSearchResults(
        search,
        actions,
        saved = SavedChat.searchesByType(state),
        bottomInset = inset,
    )
}

// Everything below the context gate: surfaces, overlays and hosts.
@Composable
private fun LiveBody(
    model: TelegramChatModel,
    state: TelegramMessageFeedState,
    hooks: ChatFeedHooks,
    backdrop: Backdrop,
) {
    val notice by model.commands.notice.collectAsStateWithLifecycle()
    val pinNotice by model.pins.notice.collectAsStateWithLifecycle()
    val joinState by model.join.state.collectAsStateWithLifecycle()
    val joinNotice by model.join.notice.collectAsStateWithLifecycle()
    val chosen by model.selection.chosen.collectAsStateWithLifecycle()
    val toasts = LocalAppServices.current.toasts
    // Keyed on the notice value, so an equal notice arriving again does not show a second toast.
    LaunchedEffect(notice) { notice?.let { toasts.show(it.text, it.kind) } }
    // Dismissing runs on every key change, including a null notice, after any toast is shown.
    LaunchedEffect(pinNotice) {
        pinNotice?.let { toasts.show(it.text, it.kind) }
        model.pins.dismissNotice()
    }
    LaunchedEffect(joinNotice) {
        joinNotice?.let { toasts.show(it.text, it.kind) }
        model.join.dismissNotice()
    }
    // Height in pixels, 0 until the bar is first measured, so the feed starts with no bottom
    // padding. For example, 168 px at density 2.0 gives a 84.dp inset.
    var composerHeight by remember { mutableStateOf(0) }
    val inset = with(LocalDensity.current) { composerHeight.toDp() }
    val dialog = state.dialog
    val overlays = remember(model) { RemindersOverlays() }
    // Reminders exist only in the saved chat; null here also keeps the overlay host out at the
    // bottom of the body.
    val reminders = if (dialog?.saved == true) rememberComposerReminders(model, overlays) else null
    Box(Modifier.fillMaxSize()) {
        Box(Modifier.fillMaxSize().backdropSource(backdrop)) {
            FeedOrHits(model, state, hooks, inset)
        }
        // Measured so the feed's bottom padding clears the bar below it.
        Box(Modifier.align(Alignment.BottomCenter).onSizeChanged { composerHeight = it.height }) {
            // Order decides which bar wins: a selection beats everything, then Join, then the
            // dialog's read-only bar, then a closed topic, and only then the composer.
            when {
                // A selection replaces the composer while anything is chosen.
                chosen.isNotEmpty() -> MessageSelectionBar(
                    model,
                    chosen.values,
                    saved = dialog?.saved == true,
                )
                // A peer the account can't post in but can join offers a Join bar
                // instead of the composer.
                dialog != null && !dialog.canSend && joinState.offered -> {
                    val join = model.join
                    JoinBar(
                        busy = joinState.busy,
                        onJoin = remember(join) { join::join },
                    )
                }
                dialog != null && !dialog.canSend -> ReadOnlyBar(
                    if (dialog.kind == TelegramPeerKind.Channel) {
                        StringKeys.telegramChatReadonlyChannel
                    } else {
                        StringKeys.telegramChatReadonly
                    },
                )
                closedFor(model, state) -> ReadOnlyBar(StringKeys.telegramTopicsClosedComposer)
                else -> ChatComposerView(model, reminders, backdrop, Modifier.overlayDock())
            }
        }
        DeleteConfirmation(model, dialog)
        if (reminders != null) RemindersOverlayHost(model, overlays)
    }
}

// A closed forum topic the user cannot manage; without known topic rights a
// closed topic counts as closed to the user.
@Composable
private fun closedFor(model: TelegramChatModel, state: TelegramMessageFeedState): Boolean {
    // No topic, or a topic not marked closed, never blocks sending.
    if (state.topic?.closed != true) return false
    val rights = model.topics?.state?.collectAsStateWithLifecycle()?.value
    // Rights still unknown, or no topics state at all, count as unable to manage, so a closed
    // topic stays closed.
    return rights?.canManage != true
}

// A forwarded origin's tap target — an in-chat jump when the original is in this
// open thread, a push to its own surface otherwise. Remembered so the callback
// handed to every row stays stable.
@Composable
internal fun rememberOpenOrigin(model: TelegramChatModel): (TelegramForwardOriginOrigin) -> Unit {
    val services = LocalAppServices.current
    return remember(model, services) {
        { origin ->
            when (val target = ForwardOrigins.target(origin, model.peer, model.accountId)) {
                is OriginTarget.Here -> model.context.open(target.messageId)
                is OriginTarget.Elsewhere -> services.navigator?.open(target.route, RoutePresentation.Primary)
            }
        }
    }
}

@Composable
private fun SavedEmpty(bottomInset: Dp) {
    Box(
        Modifier.fillMaxSize().padding(top = LocalHeaderInset.current, bottom = bottomInset),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(
            icon = IconName.BOOKMARK,
            title = text(StringKeys.telegramSavedTitle),
            testId = "telegram-saved-empty",
            message = text(StringKeys.telegramSavedEmpty),
        )
    }
}
