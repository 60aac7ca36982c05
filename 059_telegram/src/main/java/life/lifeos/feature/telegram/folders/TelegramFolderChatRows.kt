/*
 * Renders the chat picker of folder creation from the model's chat state and draft, turning each
 * loaded dialog into a checkbox row whose click replaces the draft with a toggled copy. Below the
 * rows, exactly one status block is chosen in priority order: loading, then an error with a retry
 * button, then an empty placeholder. A load-more button follows whenever a next-page cursor exists
 * and no load is running. Loads run in a composition-scoped coroutine scope, so they are cancelled
 * if this composable leaves the composition.
 */
package life.lifeos.feature.telegram.folders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.strings.StringKeys

/**
 * The selectable chat list of the folder create screen: the dialog rows with
 * a checkbox, the loading/empty/error states, and the paginated load-more.
 */
@Composable
internal fun FolderChats(model: TelegramFolderCreateModel, avatar: (TelegramDialog) -> AvatarContent) {
    val state = model.chats
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    if (state.dialogs.isNotEmpty()) {
        SectionCard {
            state.dialogs.forEach { dialog ->
                val included = dialog.peer in model.draft.peers
                val title = localizer.dialogTitle(dialog)
                SelectionRow(
                    title = title,
                    selected = included,
                    testId = "telegram-folder-create-peer-${dialog.peer}",
                    onClick = { model.draft = model.draft.toggle(dialog.peer) },
                    subtitle = dialog.username,
                    mark = SelectionMarkKind.Checkbox,
                    avatar = avatar(dialog),
                    // A full draft only lets already included chats be toggled.
                    enabled = !model.locked && (included || !model.draft.full),
                )
            }
        }
    }
    val failure = state.problem
    // The branches are exclusive and ordered, so a failure is hidden while loading. Rows already
    // shown above stay visible alongside the loading or error block.
    when {
        state.loading -> LoadingState(text(StringKeys.telegramSettingsLoading))
        failure != null -> {
            InlineStatus(text = failure, tone = InlineStatusTone.Error)
            LifeOSButton(
                title = text(StringKeys.telegramChatsRetry),
                onClick = { scope.launch { state.load() } },
                kind = ButtonKind.Text,
                testId = "telegram-folder-create-chats-retry",
            )
        }
        // No chats to pick from.
        state.dialogs.isEmpty() -> EmptyState(
            icon = IconName.BUBBLE_ROUND,
            title = text(StringKeys.telegramFoldersEmpty),
            testId = "telegram-folder-create-empty",
        )
    }
    // The button is hidden while loading, so a second page request cannot start before the current
    // one finishes; a null nextBefore also hides it.
    if (state.nextBefore != null && !state.loading) {
        LifeOSButton(
            title = text(StringKeys.telegramFoldersLoadMore),
            onClick = { scope.launch { state.load(more = true) } },
            kind = ButtonKind.Text,
            testId = "telegram-folder-create-more",
        )
    }
}
