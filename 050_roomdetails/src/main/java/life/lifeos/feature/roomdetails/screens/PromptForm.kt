/*
 * Lays out prompt editors. PromptForm puts the caller's fields in a scrolling, padded form column.
 * When a PromptSave is supplied, it adds an offline hint and a pinned save bar, both driven by the
 * PromptDraft. PromptSaveStatus reads the same draft and shows either its save failure or a saved
 * note once nothing is pending. The failure text is localized, and its tone comes from the failure
 * itself. The save bar is enabled only while the draft is changed and valid, and it shows busy
 * while saving.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.featurekit.connection.OfflineHint
import life.lifeos.core.featurekit.connection.actionStatusTone
import life.lifeos.core.featurekit.message
import life.lifeos.feature.roomdetails.rules.PromptDraft

/**
 * Scroll shell for prompt editors. The fields scroll; the pinned [ActionBar],
 * when [save] is supplied, stays anchored below them. A null [save] renders
 * no footer.
 */
@Composable
internal fun PromptForm(draft: PromptDraft, save: PromptSave?, content: @Composable ColumnScope.() -> Unit) {
    // The outer column fills the screen so the weighted inner column takes the leftover height,
    // which keeps the footer below the scrolling fields.
    Column(Modifier.fillMaxSize()) {
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).formColumn()
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            content()
        }
        if (save != null) {
            OfflineHint(Modifier.formColumn().padding(horizontal = Spacing.step4))
            ActionBar(
                ActionBarItem(save.title, save.testId, save.onSave),
                Modifier.formColumn(),
                busy = draft.saving, enabled = draft.changed && draft.valid,
            )
        }
    }
}

/** Shows the save error, or [savedText] once saved with no pending changes. */
@Composable
internal fun PromptSaveStatus(draft: PromptDraft, savedText: String, testPrefix: String) {
    val loc = LocalLocalizer.current
    // A save failure takes precedence, and the saved note is checked only when there is no
    // failure.
    draft.saveFailure?.let {
        InlineStatus(
            loc.message(it),
            Modifier.testTag("$testPrefix-error"),
            tone = it.actionStatusTone,
        )
    }
        ?: if (draft.saved && !draft.changed) {
            InlineStatus(savedText, Modifier.testTag("$testPrefix-saved"), tone = InlineStatusTone.Status)
        } else {
            // Unit gives the no-status branch a value, so the elvis expression still compiles when
            // nothing is shown.
            Unit
        }
}
