package life.lifeos.feature.conversation.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.saveToFiles
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AnswerActionRules
import life.lifeos.feature.conversation.logic.MessageAction
import life.lifeos.feature.conversation.message.AnswerFiles
import life.lifeos.feature.conversation.message.RowSurroundings
import life.lifeos.feature.conversation.message.artifactMenuEntries

/**
 * The `⋯` menu under an assistant reply: a dropdown on regular-width windows, a bottom sheet
 * otherwise. Receives [RowSurroundings] and the precomputed [AnswerFiles]; the rule-based actions
 * include "Save to files" only when [AnswerFiles.shared] is false.
 */
@Composable
internal fun AnswerMoreMenu(
    open: Boolean,
    message: RoomMessage,
    surroundings: RowSurroundings,
    files: AnswerFiles,
    onDismiss: () -> Unit,
) {
    if (LocalWindowWidthClass.current.isRegular) {
        ActionMenu(open, onDismiss, MenuWidth.Wide) {
            MoreItems(message, surroundings, files, onDismiss)
        }
        return
    }
    // Only the sheet path checks open; ActionMenu above receives open itself, so that branch
    // returns whether or not the menu is showing.
    if (!open) return
    LifeOSSheet(onDismiss) {
        Column(
            Modifier
                .padding(horizontal = Spacing.step4)
                .fillMaxWidth()
                .clip(CardShape)
                .surface(SurfaceTone.Plain, CardShape)
                .testTag("message-more-sheet"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { MoreItems(message, surroundings, files, onDismiss) }
    }
}

@Composable
private fun MoreItems(
    message: RoomMessage,
    surroundings: RowSurroundings,
    files: AnswerFiles,
    onDismiss: () -> Unit,
) {
    val actions = surroundings.actions
    val telegramSaved by actions.telegramSaved.reach.collectAsStateWithLifecycle()
    val composerOpen by actions.telegramSend.offered.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val canWrite = rememberCanWrite()
    // The layout depends on both collected flows, so it is recomputed whenever either one emits.
    val layout = actions.layout(message, telegramSaved, composerOpen)
    // The second argument is true only when the answer's files are not shared, so the rule-based
    // save action is omitted for shared answers.
    val more = AnswerActionRules.more(layout, !files.shared).map { action ->
        menuEntry(action, message, actions, localizer, canWrite)
    }
    // Whether the row's action bar already offers sharing, so the artifact share entries are dropped here.
    val barShares = files.shared || MessageAction.Forward in layout.quick + layout.rows
    // Order is the rule-based actions, then the download entry, then artifact entries minus ids
    // from barCovered. When downloads exist, the artifact save entries are dropped because
    // downloadEntry already offers saving.
    MessageMenuItems(more + downloadEntry(files, surroundings) + artifactMenuEntries(message, surroundings).filterNot { it.id in barCovered(files.downloads.isNotEmpty(), barShares) }, onDismiss)
}

/**
 * Entry ids the action bar already covers for an answer, so the `⋯` menu must not repeat them:
 * nothing when the answer has no downloadable files; otherwise both save entries, plus both share
 * entries when the bar shares.
 */
fun barCovered(hasFiles: Boolean, barShares: Boolean): Set<String> =
    if (!hasFiles) emptySet() else
        setOf("artifact-save-files", "artifact-save-files-all") +
            (if (barShares) setOf("artifact-share", "artifact-share-all") else emptySet())

/**
 * "Save to files" entry for the answer's downloadable files; empty when [AnswerFiles.downloads]
 * is empty.
 */
@Composable
private fun downloadEntry(files: AnswerFiles, surroundings: RowSurroundings): List<MessageMenuEntry> {
    // With no downloads, barCovered also returns an empty set, so the artifact save entries stay
    // and the menu keeps a save option.
    if (files.downloads.isEmpty()) return emptyList()
    val title = text(StringKeys.chatMessageActionDownload)
    // Keyed on surroundings and files so the click handler is rebuilt when the downloads or room
    // change, instead of saving a stale list.
    val onClick: () -> Unit = remember(surroundings, files) {
        {
            surroundings.actions.performDetached {
                files.presenter.saveToFiles(files.downloads, surroundings.roomId)
            }
        }
    }
    return listOf(
        MessageMenuEntry("message-action-download", title, IconName.DOWNLOAD, false, run = onClick),
    )
}
