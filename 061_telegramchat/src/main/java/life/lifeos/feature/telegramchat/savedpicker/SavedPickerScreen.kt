/*
 * Shows a picker that lets the user choose items from their Telegram Saved chat and attach them to
 * a room. The outer screen starts the shared Saved chat feed and reads the account store to pick
 * one of three states: picker, loading or connect prompt. Once a Saved target exists, the inner
 * picker builds a model for the room and account. Search text, type filter, latest items and
 * selection flow from that model into one view object for the list. The attach button hands the
 * selection back to the model.
 */
package life.lifeos.feature.telegramchat.savedpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.TelegramSavedTarget
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.SavedAttachmentPickerRoute
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.view.SavedSearchTypes

/**
 * Attach from a Saved picker: search with a type filter over the Saved
 * chat, multi-select, and attach the picks to the opening room.
 *
 * The Saved chat feed runs while this screen is shown. Once the Saved
 * target is known the picker is shown; while the accounts are still
 * loading a loading state is shown instead of the connect prompt;
 * otherwise the connect prompt opens the add-account sheet.
 */
@Composable
public fun SavedPickerScreen(route: SavedAttachmentPickerRoute) {
    val services = LocalAppServices.current
    val savedChat = services.telegram.savedChat
    // The feed is started and stopped in a pair keyed on the same object. If a different savedChat
    // instance arrives, the old one is stopped on dispose before the new one starts.
    LaunchedEffect(savedChat) { savedChat.start() }
    DisposableEffect(savedChat) { onDispose { savedChat.stop() } }
    val chat by savedChat.state.collectAsStateWithLifecycle()
    val store by services.telegram.accounts.state.collectAsStateWithLifecycle()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surface)
            .testTag("saved-picker"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(
            title = text(StringKeys.conversationArtifactsAttachmentFromSaved),
        )
        // While the chat state is still null there is no target, so the account store decides
        // between loading and the connect prompt.
        val target = chat?.target
        when {
            target != null -> SavedPicker(roomId = route.roomId, target = target)
            // Loading shows only while the account list is absent and no failure has been
            // reported. A failure with no list falls through to the connect prompt, so the user is
            // not left on an endless spinner.
            store.list == null && store.failure == null ->
                LoadingState(label = text(StringKeys.telegramSavedHistoryLoading))
            else ->
                EmptyState(
                    icon = IconName.TELEGRAM,
                    title = text(StringKeys.telegramSavedTitle),
                    testId = "saved-picker-connect",
                    message = text(StringKeys.telegramSavedPlaceholderBody),
                    actionTitle = text(StringKeys.telegramSavedPlaceholderConnect),
                    onAction = {
                        services.navigator?.back()
                        services.navigator?.open(
                            TelegramAddAccountRoute,
                            RoutePresentation.Sheet,
                        )
                    },
                )
        }
    }
}

/**
 * This is a ColumnScope extension so the list below can take weight(1f) inside the caller's
 * Column.
 */
@Composable
private fun ColumnScope.SavedPicker(
    roomId: String,
    target: TelegramSavedTarget,
) {
    val services = LocalAppServices.current
    // The route is rebuilt from roomId only to key the remembered model.
    val route = SavedAttachmentPickerRoute(roomId)
    // The role embeds the account id, so a target from another account gets its own model rather
    // than reusing one bound to the old account. SavedPickerModel::close is passed in to release
    // that model.
    val model =
        rememberRouteModel(
            route = route,
            role = "telegram-saved-picker-${target.accountId}",
            close = SavedPickerModel::close,
        ) {
            SavedPickerModel(
                roomId = roomId,
                target = target,
                services = services,
            )
        }
    // start() runs once per model instance, not on every recomposition.
    LaunchedEffect(model) { model.start() }
    val search by model.search.state.collectAsStateWithLifecycle()
    val latest by model.latest.collectAsStateWithLifecycle()
    val selection by model.selection.collectAsStateWithLifecycle()
    // The query text lives in the composable and is pushed to the model's search on every
    // keystroke. The model's search state only drives results, not the field's text.
    var query by remember { mutableStateOf("") }
    SearchField(
        placeholder = text(StringKeys.telegramChatSearchPlaceholder),
        text = query,
        onTextChange = {
            query = it
            model.search.query(it)
        },
        testId = "saved-picker-search",
        modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
    )
    // This passes the current filter together with the model's setter, so choosing a type goes
    // straight into the search state.
    SavedSearchTypes(search.filter, model.search::filter)
    // The list takes all height left over after the header, search field and filter row, which
    // keeps the attach button pinned at the bottom.
    Box(modifier = Modifier.weight(1f)) {
        SavedPickerList(
            view =
                SavedPickerView(
                    picks = model.picks(latest, search),
                    latest = latest,
                    found = search,
                    selection = selection,
                ),
            model = model,
        )
    }
    LifeOSButton(
        title = text(StringKeys.telegramSavedPickerAttach),
        testId = "saved-picker-attach",
        onClick = { if (model.attach()) services.navigator?.back() },
        modifier = Modifier.padding(Spacing.step4),
        fullWidth = true,
        enabled = !selection.isEmpty,
    )
}
