/*
 * Renders selection mode as one toolbar row driven by two flows on MessageActions: the selected
 * set and the Telegram Saved reach. Each button only hands off to a MessageActions or selection
 * method, so the real delete, forward and export work happens there. The count and the Save button
 * recompose whenever either flow emits.
 */
package life.lifeos.feature.conversation.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.MessageActions

/**
 * The chat screen's header while [MessageActions.selection] holds at least one message: Close,
 * the selection count, Delete, Forward and, when Saved Messages exports are reachable, Save.
 *
 * While anything is selected, Back leaves selection mode instead of leaving the screen.
 */
@Composable
fun MessageSelectionBar(actions: MessageActions) {
    // Gathered only while the lifecycle is at least STARTED, and since no initial value is given
    // this must be a StateFlow, so the latest set is shown again on resume.
    val selected by actions.selection.selected.collectAsStateWithLifecycle()
    val savedReach by actions.telegramSaved.reach.collectAsStateWithLifecycle()
    val selection = actions.selection
    // Enabled only for a non-empty set, so with nothing selected Back passes through to whichever
    // handler sits beneath.
    BackHandler(enabled = selected.isNotEmpty(), onBack = selection::exit)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surface)
            .padding(horizontal = Spacing.step2, vertical = Spacing.step2)
            .testTag("message-selection-bar"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            icon = IconName.CLOSE,
            label = text(StringKeys.conversationMessageSelectionExit),
            testId = "message-selection-exit",
            onClick = selection::exit,
        )
        // Weight 1f gives the count all spare width, pushing the action buttons to the end; with
        // three messages selected the template receives count = 3.
        LifeOSText(
            text = text(
                StringKeys.conversationMessageSelectionCount,
                mapOf("count" to selected.size),
            ),
            style = TextStyle.Body,
            modifier = Modifier
                .weight(1f)
                .testTag("message-selection-count"),
            color = Palette.ink,
        )
        IconButton(
            icon = IconName.TRASH,
            label = text(StringKeys.conversationMessageSelectionDelete),
            testId = "message-selection-delete",
            onClick = actions::deleteSelected,
        )
        IconButton(
            icon = IconName.SEND,
            label = text(StringKeys.conversationMessageSelectionForward),
            testId = "message-selection-forward",
            onClick = actions::forwardSelected,
        )
        // Save is shown only while reach.exports is true.
        if (savedReach.exports) {
            // Exports selection.inChatOrder() rather than the collected selected value, so the
            // order comes from that call.
            IconButton(
                icon = IconName.BOOKMARK,
                label = text(StringKeys.telegramSavedExportToSaved),
                testId = "message-selection-to-saved",
                onClick = { actions.exportToSaved(actions.selection.inChatOrder()) },
            )
        }
    }
}
