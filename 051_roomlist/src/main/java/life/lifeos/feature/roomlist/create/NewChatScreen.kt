/*
 * Renders the New Chat screen. NewChatScreen gets a route-scoped NewChatModel and hands it to
 * NewChatForm. The form turns the model's query, directory, creation and inviting flows into
 * Compose state, starts the people directory and sends user actions back to the model. The header
 * shows either a plain title or a title with a close button, chosen by screen chrome and sheet
 * context, and an invite sheet overlays the form while inviting is true.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.ScreenNavigation
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.NewChatRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.AppRoomListContext

/**
 * The New Chat screen. Its route-owned [NewChatModel] is disposed when the route is dropped.
 */
@Composable
fun NewChatScreen() {
    val services = LocalAppServices.current
    val route = NewChatRoute
    // The route and the "new-chat" key identify the model, and NewChatModel::dispose is the
    // cleanup. The lambda builds the model with a feature scope tagged with the same name.
    val model = rememberRouteModel(route, "new-chat", NewChatModel::dispose) {
        NewChatModel(
            context = AppRoomListContext(services),
            scope = services.featureScope("new-chat"),
        )
    }
    NewChatForm(model)
}

@Composable
internal fun NewChatForm(model: NewChatModel) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating while the screen is in the background.
    val query by model.query.collectAsStateWithLifecycle()
    val directory by model.directory.state.collectAsStateWithLifecycle()
    val creation by model.creation.state.collectAsStateWithLifecycle()
    val inviting by model.inviting.collectAsStateWithLifecycle()

    // Start the people directory once the screen appears, not at model construction.
    LaunchedEffect(model) { model.directory.start() }

    // The model's scope only coroutine-wraps the suspending select.
    val calls = NewChatCalls(
        onQuery = model::updateQuery,
        onAction = model::perform,
        onPerson = { person -> model.scope.launch { model.select(person) } },
        onRetry = model.directory::retry,
    )

    // The header sits above the content, and the column fills the screen on the canvas colour.
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        NewChatHeader()
        NewChatContent(
            view = NewChatView(query, directory, busy = creation.busy, error = creation.error),
            calls = calls,
        )
    }

    // Invite sheet, shown while the model is inviting.
    if (inviting) {
        // model::closeInvite is the dismiss callback, so the sheet's own close action clears the
        // model's inviting state.
        InviteSheet(model.invite, model::closeInvite)
    }
}

@Composable
private fun NewChatHeader() {
    val chrome = LocalScreenChrome.current
    val headerTitle = text(StringKeys.messengerNewChatTitle)
    // The "✕ close" header ("new-chat-close") is only used when navigation is Close outside a
    // sheet; otherwise the default header is shown.
    val useDefaultHeader = chrome.navigation != ScreenNavigation.Close ||
        LocalSheetKind.current != null
    // Example: with Close navigation outside a sheet, the close button is used. With Close inside
    // a sheet, or any other navigation, the plain title header is shown.
    if (useDefaultHeader) {
        ScreenHeader(headerTitle)
    } else {
        // The inner ScreenHeader gets navigation None, while the close button still calls the
        // outer chrome's onNavigate.
        CompositionLocalProvider(
            LocalScreenChrome provides
                chrome.copy(navigation = ScreenNavigation.None),
        ) {
            ScreenHeader(headerTitle) {
                IconButton(
                    IconName.CLOSE,
                    text(StringKeys.commonClose),
                    "new-chat-close",
                    chrome.onNavigate,
                )
            }
        }
    }
}
