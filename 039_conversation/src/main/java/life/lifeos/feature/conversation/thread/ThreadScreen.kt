package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.artifacts.LocalUiLiveSessions
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.toastDock
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.ScreenNavigation
import life.lifeos.core.featurekit.isPeopleGroup
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.overlayDock
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.ReadActivity
import life.lifeos.feature.conversation.ReadOnlyBar
import life.lifeos.feature.conversation.composer.ComposerOptions
import life.lifeos.feature.conversation.composer.ComposerView
import life.lifeos.feature.conversation.logic.ChatPath
import life.lifeos.feature.conversation.menu.MessageActionHost
import life.lifeos.feature.conversation.message.LocalAnswerArrivals
import life.lifeos.feature.conversation.message.LocalGroupCallRecords
import life.lifeos.feature.conversation.message.LocalVoiceSessionAgent
import life.lifeos.feature.conversation.model.ModelContext
import life.lifeos.feature.conversation.model.ScreenModel
import life.lifeos.feature.conversation.rememberChatUriHandler

/**
 * Thread pane for the thread rooted at [rootId]: a header with the room title
 * and a copy-link action, connection notices, the thread content, the composer
 * and read tracking. The route model is kept under the "thread" key and closed
 * with the route.
 */
@Composable
public fun ThreadScreen(route: ConversationRoute, rootId: String) {
    val services = LocalAppServices.current
    val model = rememberRouteModel(route, "thread", ScreenModel::close) { ThreadModel(route, rootId, ModelContext(services)) }
    val panelLabel = text(StringKeys.conversationThreadPanelLabel)
    val feedState by model.feed.state.collectAsStateWithLifecycle()
    // Keyed on the model, so start runs once per model instance and runs again only if a new model
    // replaces it.
    LaunchedEffect(model) { model.start() }
    // The pane itself is what is on screen, so reads always count as visible.
    ReadActivity(model.reads, true)
    // The thread's room is the feed state's while present, else the model's own.
    val room = feedState?.room ?: model.room
    // These locals reach everything below, including the action dock, not just the thread content.
    CompositionLocalProvider(
        LocalUriHandler provides rememberChatUriHandler(model.links, services),
        LocalGroupCallRecords provides (room?.isPeopleGroup == true),
        LocalVoiceSessionAgent provides room?.title,
        LocalUiLiveSessions provides model.liveSessions,
        LocalAnswerArrivals provides model.arrivals,
    ) {
        // The pane title lets accessibility services announce the thread pane by its label.
        Box(Modifier.fillMaxSize().background(Palette.canvas).semantics { paneTitle = panelLabel }) {
            // The IME padding sits on the column, so header, notices, content and composer all
            // move above the keyboard while the action dock in the outer box keeps the full size.
            Column(Modifier.fillMaxSize().imePadding()) {
                ThreadHeader(model)
                ThreadNotices(model)
                // The weight gives the thread content whatever height is left after the header,
                // notices and composer are measured.
                Box(Modifier.weight(1f).fillMaxWidth()) { ThreadContent(model) }
                ThreadComposer(model)
            }
            // The thread pane's own action dock, bound to the thread's surroundings.
            MessageActionHost(rememberThreadSurroundings(model, null))
        }
    }
}

@Composable
private fun ThreadHeader(model: ThreadModel) {
    val feedState by model.feed.state.collectAsStateWithLifecycle()
    CompositionLocalProvider(LocalScreenChrome provides threadChrome(model)) {
        ScreenHeader(
            title = text(StringKeys.conversationThreadHeadingTitle),
            subtitle = feedState?.room?.title ?: model.room?.title,
        ) { ThreadActions(model) }
    }
}

/**
 * Without the chat beneath, a back navigation in the header releases the
 * thread focus through `showInChat` instead of popping navigation.
 */
@Composable
private fun threadChrome(model: ThreadModel): ScreenChrome {
    val chrome = LocalScreenChrome.current
    // Only a Back navigation is replaced; any other navigation, and Back while the chat is
    // beneath, keeps the inherited chrome unchanged.
    if (!model.hold.chatBeneath && chrome.navigation == ScreenNavigation.Back) {
        // The copy keeps every other chrome field, so only the nav click changes.
        return chrome.copy(onNavigate = { model.showInChat(null) })
    }
    return chrome
}

@Composable
private fun ThreadActions(model: ThreadModel) {
    IconButton(
        IconName.LINK,
        text(StringKeys.conversationThreadHeadingCopyLinkLabel),
        "thread-heading-copy-link",
        {
            // The path carries both the room id and the root id, so the copied link points at this
            // thread rather than only the room.
            val link = model.services.contour.webURL(ChatPath.path(model.roomId, model.rootId)).toString()
            model.actions.copy(link, StringKeys.conversationThreadHeadingLinkCopied)
        },
    )
}

@Composable
private fun ThreadComposer(model: ThreadModel) {
    // Nothing to compose against until the thread feed has a state.
    feedStateOf(model) ?: return
    // A room that refuses posts shows the read-only bar instead of the composer.
    if (!(model.room?.canPost ?: true)) {
        // An unknown room counts as postable, so this bar appears only when a known room has
        // canPost false.
        ReadOnlyBar(false)
        return
    }
    val placeholder = text(StringKeys.conversationThreadComposerLabel)
    Box(Modifier.overlayDock().toastDock()) {
        ComposerView(
            model.composer,
            ComposerOptions(false, placeholder),
        )
    }
}

@Composable
private fun feedStateOf(model: ThreadModel) = model.feed.state.collectAsStateWithLifecycle().value
