/*
 * Draws the chat for one Telegram account peer: it builds a TelegramChatModel that lives as long
 * as the route, collects its feed, search and saved-mode flows, and stacks the header, the search
 * or saved-mode bars, the read failure, the pins, the notices and the body. Link taps, media
 * loading, file downloads and media commands are supplied as composition locals, so nested views
 * act through this chat's account and navigator. ChatEffects ties the model to the screen: it
 * starts the model, flags it active while shown, opens a message named by the route, takes shared
 * content and leaves a deleted topic. The profile sheet is a local flag drawn above the column.
 */
package life.lifeos.feature.telegramchat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PinnedBar
import life.lifeos.core.designsystem.PinnedLine
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberBackdrop
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.telegram.TopicCommand
import life.lifeos.core.featurekit.telegram.TopicManager
import life.lifeos.core.featurekit.telegram.TopicManagerDialogs
import life.lifeos.core.featurekit.telegram.rememberTopicManager
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.navigation.TelegramGroupRoute
import life.lifeos.core.navigation.TelegramInviteJoinRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramMessageView
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.feature.telegramchat.logic.SavedChat
import life.lifeos.feature.telegramchat.media.FileDownloads
import life.lifeos.feature.telegramchat.media.LocalChatMedia
import life.lifeos.feature.telegramchat.media.LocalFileDownloads
import life.lifeos.feature.telegramchat.media.LocalMediaCommands
import life.lifeos.feature.telegramchat.media.rememberChatMedia
import life.lifeos.feature.telegramchat.model.PinsState
import life.lifeos.feature.telegramchat.model.SavedMode
import life.lifeos.feature.telegramchat.model.TelegramChatModel
import life.lifeos.feature.telegramchat.view.ChatBodyView
import life.lifeos.feature.telegramchat.view.ChatHeaderView
import life.lifeos.feature.telegramchat.view.ChatNotices
import life.lifeos.feature.telegramchat.view.ChatOpeningView
import life.lifeos.feature.telegramchat.view.ChatSearchBar
import life.lifeos.feature.telegramchat.view.HeaderTaps
import life.lifeos.feature.telegramchat.view.InviteLinkTaps
import life.lifeos.feature.telegramchat.view.PinsTaps
import life.lifeos.feature.telegramchat.view.ProfileExits
import life.lifeos.feature.telegramchat.view.ProfileHost
import life.lifeos.feature.telegramchat.view.ProfileManage
import life.lifeos.feature.telegramchat.view.SavedChatsBody
import life.lifeos.feature.telegramchat.view.SavedModeSwitch
import life.lifeos.feature.telegramchat.view.SavedOpenedBar
import life.lifeos.feature.telegramchat.view.SavedSearchTypes
import life.lifeos.feature.telegramchat.view.TopicHeaderMenu
import life.lifeos.feature.telegramchat.view.excerptOf
import life.lifeos.feature.telegramchat.view.rememberChatCalls
import life.lifeos.feature.telegramchat.view.rememberMediaCommands

/**
 * A Telegram account chat: the header, the search bar, the saved-messages switch, the pinned bar
 * and notices over the body, with the profile sheet on top. The model lives as long as the route.
 */
@Composable
internal fun TelegramChatScreen(route: TelegramChatRoute) {
    val services = LocalAppServices.current
    // Only an account peer has a chat to open.
    val peer = remember(route.peer) { TelegramPeer.parse(route.peer) as? TelegramPeer.Account }
    // Returns before any model is created, so an unsupported peer never starts a feed.
    if (peer == null) {
        EmptyState(icon = IconName.ALERT, title = text(StringKeys.telegramChatFailed), testId = "telegram-chat-unsupported")
        return
    }
    // The model is kept per route under the "telegram-chat" key and handed to
    // TelegramChatModelClose.
    val model = rememberRouteModel(route, "telegram-chat", TelegramChatModelClose) {
        TelegramChatModel(peer, route.accountId, services, route.topicId)
    }
    ChatEffects(model, route)
    val state by model.feed.state.collectAsStateWithLifecycle()
    val search by model.search.state.collectAsStateWithLifecycle()
    val mode by model.saved.mode.collectAsStateWithLifecycle()
    // Keyed on the model, so a new model always starts with the sheet closed.
    var profileShown by remember(model) { mutableStateOf(false) }
    val dialog = state.dialog
    val calls = rememberChatCalls(model, dialog)
    val topic = state.topic
    val topicMenu = topic?.let { rememberTopicMenu(model) }
    // Search is offered only with the model's topic tools, the more menu only when a topic and its
    // manager both exist, and topic is true whenever the route names a topic id.
    val taps = HeaderTaps(
        search = remember(model) { ChatSearchOpen(model.search) }.takeIf { model.topicTools },
        profile = { profileShown = true },
        calls = calls,
        more = if (topic != null && topicMenu != null) ({ TopicHeaderMenu(topic, topicMenu) }) else null,
        topic = model.topicId != null,
    )
    val system = LocalUriHandler.current
    // Invite links open the join screen; topic links open their topic; the rest goes to the system.
    val links = remember(model, system) {
        InviteLinkTaps(
            system,
            topic = { link -> model.openTopicLink(link, { services.navigator?.push(it) }, {}) },
            join = { link -> services.navigator?.push(TelegramInviteJoinRoute(link, model.accountId)) },
        )
    }
    val backdrop = rememberBackdrop()
    // Media in the feed loads through this chat's account; files are fetched and handed over here.
    val media = rememberChatMedia(model.account, model.peer, dialog?.username)
    // Tied to the model's account and logged under "telegram-files"; it is rebuilt when the model
    // or the services change.
    val downloads = remember(model, services) {
        FileDownloads(model.account, services.artifacts.services, services.logger.child("telegram-files"))
    }
    // The locals cover the dialogs and the profile sheet too, not only the column; media commands
    // also learn whether this is the saved-messages chat.
    CompositionLocalProvider(
        LocalUriHandler provides links,
        LocalChatMedia provides media,
        LocalFileDownloads provides downloads,
        LocalMediaCommands provides rememberMediaCommands(model, downloads, dialog?.saved == true),
    ) {
        // onPreviewKeyEvent sees key events before focused children do, so Escape reaches the
        // close handler even while a text field has focus.
        Column(
            Modifier.fillMaxSize().background(Palette.canvas).imePadding()
                .onPreviewKeyEvent(remember(model) { CloseOnEscapeHandler(model) }),
        ) {
            ChatHeaderView(model, state, taps)
            // An open search replaces the saved-mode switch; the type filter appears only when
            // SavedChat says this chat is searched by type.
            if (search.open) {
                ChatSearchBar(search, remember(model) { ChatSearchQuery(model.search) }, remember(model) { ChatSearchClose(model.search) })
                if (SavedChat.searchesByType(state)) {
                    SavedSearchTypes(search.filter, remember(model) { ChatSearchFilter(model.search) })
                }
            } else if (SavedChat.offersChats(state)) {
                SavedModeSwitch(mode, remember(model) { SavedBrowserShow(model.saved) })
                if (mode == SavedMode.Chats) SavedOpenedBar(model)
            }
            ReadFailure(model)
            // Pins show only with topic tools and in message mode, never over the saved chats
            // list.
            if (model.topicTools && mode == SavedMode.Messages) ChatPinsBar(model)
            ChatNotices(state, remember(model) { TelegramChatModelRefresh(model) })
            // weight(1f) gives the body whatever height the bars above leave.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Order matters: any view other than Messages (opening or failed) wins, then the
                // saved chats list if search is closed, otherwise the message feed.
                when {
                    state.view != TelegramMessageView.Messages ->
                        ChatOpeningView(state.view, remember(model) { HeaderTelegramChatModelRefresh(model) })
                    mode == SavedMode.Chats && !search.open && SavedChat.offersChats(state) -> SavedChatsBody(model)
                    else -> ChatBodyView(model, state, backdrop)
                }
            }
        }
        // The topic menu's rename sheet and delete confirmation.
        topicMenu?.let { TopicManagerDialogs(it) }
        // The sheet needs a loaded dialog; if the flag is set before the dialog arrives, the sheet
        // shows as soon as it does.
        if (profileShown && dialog != null) {
            ProfileHost(
                model,
                dialog,
                ProfileExits(
                    close = { profileShown = false },
                    search = { model.search.open() },
                    calls = calls,
                    // A group screen opens in place of the sheet.
                    manage = ProfileManage({ screen ->
                        profileShown = false
                        // The group route reuses the route's raw peer string and account, and the
                        // sheet is closed first so it is not left behind.
                        services.navigator?.push(TelegramGroupRoute(route.peer, screen, route.accountId))
                    }, {}),
                ),
            )
        }
    }
}

/** Starts the model while the screen is shown, reports reads while it is, and takes shared content. */
@Composable
private fun ChatEffects(model: TelegramChatModel, route: TelegramChatRoute) {
    val services = LocalAppServices.current
    // Runs once per model; a new model starts again.
    LaunchedEffect(model) { model.start() }
    // The returned result runs when the model leaves composition or the screen goes away.
    DisposableEffect(model) { ChatEffectsStopResult(model) }
    DisposableEffect(model) {
        // Set as soon as the effect starts; the returned result handles what happens when it ends.
        model.setActive(true)
        ChatEffectsDeactivateResult(model)
    }
    // A message named by the route opens in its context.
    LaunchedEffect(model, route.messageId) { route.messageId?.let(ChatContextOpen(model.context)) }
    // Collects shared content for as long as the model and route stay the same.
    LaunchedEffect(model, route) { services.shares.state.collect(SharedInboxCollector(model, route)) }
    val state by model.feed.state.collectAsStateWithLifecycle()
    // A topic the server no longer knows was deleted: leave it.
    LaunchedEffect(model.topicGone(state)) { if (model.topicGone(state)) services.navigator?.back() }
}

/** The topic's manager; each command reloads the feed, a deletion leaves the topic. */
@Composable
private fun rememberTopicMenu(model: TelegramChatModel): TopicManager? {
    val services = LocalAppServices.current
    // The second callback argument is ignored; a deletion leaves the topic, and every other
    // command reloads the feed.
    return rememberTopicManager(model.topicActions) { command, _ ->
        if (command == TopicCommand.Delete) services.navigator?.back() else model.refresh()
    }
}

/** The shown pin, opening its message in context; a failed read offers a retry. */
@Composable
private fun ChatPinsBar(model: TelegramChatModel) {
    val pins by model.pins.state.collectAsStateWithLifecycle()
    // open moves to the next pin and opens that message in context; if advance returns null,
    // nothing opens.
    val taps = remember(model) {
        PinsTaps(
            open = { model.pins.advance()?.let(model.context::open) },
            retry = model.pins::refresh,
        )
    }
    PinsBarView(pins, taps)
}

@Composable
private fun PinsBarView(pins: PinsState, taps: PinsTaps) {
    val failure = pins.failure
    // The error banner replaces the bar only when no pins are loaded; if pins are already known, a
    // failure leaves the bar showing them.
    if (failure != null && pins.messages.isEmpty()) {
        Banner(
            text = failure,
            testId = "telegram-chat-pins-failed",
            tone = BannerTone.Error,
            action = BannerAction(text(StringKeys.commonRetry), "telegram-chat-pins-retry", onClick = taps.retry),
        )
        return
    }
    // Without a pin to show, nothing is drawn.
    val shown = pins.shown ?: return
    val pinned = text(StringKeys.conversationPinnedBarPinned)
    PinnedBar(
        pin = PinnedLine(
            label = pinned,
            text = excerptOf(shown.text, shown.media?.kind),
            counter = text(
                StringKeys.nativeConversationPinnedBarCounter,
                mapOf("index" to pins.index + 1, "total" to pins.messages.size),
            ).takeIf { pins.messages.size > 1 },
        ),
        open = ChatAction(label = pinned, testId = "telegram-chat-pinned-open", perform = taps.open),
        list = null,
    )
}

/** A failed read report, with its retry. */
@Composable
private fun ReadFailure(model: TelegramChatModel) {
    // Nothing is drawn while there is no failure; retry hands the read back to the model through
    // retryRead.
    val failure by model.readFailure.collectAsStateWithLifecycle()
    failure?.let {
        Banner(
            text = it,
            testId = "telegram-chat-read-failed",
            tone = BannerTone.Warning,
            action = BannerAction(text(StringKeys.commonRetry), "telegram-chat-read-retry", onClick = model::retryRead),
        )
    }
}
