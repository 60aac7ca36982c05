/*
 * Builds the Compose screen for creating a Telegram folder. The route entry resolves the account,
 * gets a route-scoped model backed by live ports, and hands the stateless view a save callback.
 * The view reads the draft, the chat filter and the busy, locked, pending and problem flags from
 * that model, and writes every edit straight back into it. After a save, the follow-up steps run
 * only when model.save() returns a non-null folder id.
 */
package life.lifeos.feature.telegram.folders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.TelegramFolderCreateRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegram.list.TelegramFolders

/**
 * Route entry for creating a Telegram folder: wires the model to the account,
 * reloads the chat pool when the search or archive filter changes, and on a
 * successful save refreshes the overview, selects the new folder and goes back.
 */
@Composable
fun TelegramFolderCreateScreen(route: TelegramFolderCreateRoute) {
    val services = LocalAppServices.current
    val account = services.telegram.accountOf(route.accountId)
    // The factory lambda goes to rememberRouteModel with the route and a fixed key string, so
    // building the model with the account's live ports is left to that helper.
    val model = rememberRouteModel(route, "telegram-folder-create") {
        TelegramFolderCreateModel(LiveTelegramFolderPorts(account), services.localizer, services.logger)
    }
    // This scope is cancelled when the screen leaves composition, which also cancels a save or its
    // follow-up steps that are still running.
    val scope = rememberCoroutineScope()
    // The effect runs once on first composition and again whenever search or archived changes,
    // cancelling any load still in progress before it reloads.
    LaunchedEffect(model.chats.search, model.chats.archived) {
        model.chats.load()
    }
    TelegramFolderCreateView(
        model = model,
        avatar = account::avatarOf,
        onCreate = {
            scope.launch {
                // A null id means no folder was made, so the refresh, selection and back
                // navigation are all skipped and the screen stays open.
                val folderId = model.save() ?: return@launch
                account.overview.refresh()
                services.sourceSelection.select("telegram", TelegramFolders.id(folderId), route.accountId)
                // The navigator is nullable; when it is absent, the refresh and selection still
                // happen but the screen is not popped.
                services.navigator?.back()
            }
        },
    )
}

/**
 * Stateless render of the Telegram folder-creation form.
 */
@Composable
fun TelegramFolderCreateView(
    model: TelegramFolderCreateModel,
    avatar: (TelegramDialog) -> AvatarContent,
    onCreate: () -> Unit,
) {
    // Every descendant, including the header and action bar, sees LocalOnSurface as true.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(
            Modifier.fillMaxSize().background(Palette.surface).testTag("telegram-folder-create"),
        ) {
            ScreenHeader(title = text(StringKeys.telegramFoldersCreate))
            // Weight 1f gives this scrolling form all the leftover height, which keeps the action
            // bar pinned below it.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).formListColumn().padding(Spacing.step4),
                verticalArrangement = Arrangement.spacedBy(Spacing.step3),
            ) {
                FolderFields(model)
                FolderChats(model, avatar)
            }
            // Submit is enabled only when the draft is ready and no save is running, so a second
            // tap during a save is blocked.
            ActionBar(
                primary = ActionBarItem(
                    title = text(StringKeys.foldersCreate),
                    testId = "telegram-folder-create-submit",
                    onClick = onCreate,
                    icon = IconName.FOLDER_PLUS,
                ),
                busy = model.busy,
                enabled = model.draft.ready && !model.busy,
            )
        }
    }
}

/**
 * Emits the title field, the chosen-count caption, the pending and error notices, and the chat
 * filter controls directly into the caller's scrolling Column.
 */
@Composable
private fun FolderFields(model: TelegramFolderCreateModel) {
    val chats = model.chats
    LabeledField(label = text(StringKeys.telegramFoldersName), hint = text(StringKeys.telegramFoldersNameHint)) {
        // Each keystroke replaces the draft through copy. The field is disabled while the model is
        // locked, and the error text appears only when titleInvalid is set.
        LifeOSTextField(
            placeholder = text(StringKeys.telegramFoldersName),
            text = model.draft.title,
            onTextChange = { model.draft = model.draft.copy(title = it) },
            testId = "telegram-folder-create-name",
            enabled = !model.locked,
            error = if (model.draft.titleInvalid) text(StringKeys.telegramFoldersTitleInvalid) else null,
        )
    }
    // The count is the size of draft.peers, so three selected chats render the caption with count
    // 3.
    LifeOSText(text(StringKeys.telegramFoldersChosen, mapOf("count" to model.draft.peers.size)), TextStyle.Caption, color = Palette.inkMuted)
    if (model.pending) InfoNote(text(StringKeys.telegramFoldersPending))
    model.problem?.let { InlineStatus(it, tone = InlineStatusTone.Error, modifier = Modifier.testTag("telegram-folder-create-error")) }
    // Writing chats.search changes a key of the route entry's LaunchedEffect, which triggers a
    // chat reload; the archive toggle below does the same.
    SearchField(text(StringKeys.telegramFoldersChats), chats.search, { chats.search = it }, testId = "telegram-folder-create-search")
    SectionCard {
        ToggleRow(text(StringKeys.telegramFoldersArchived), chats.archived, { chats.archived = it }, testId = "telegram-folder-create-archive")
    }
}
