/*
 * Renders a scrollable form with one toggle per MemberRight entry, an optional term picker and a
 * submit bar, and wraps such a form under a header on the canvas background. RightsForm keeps no
 * state of its own: each edit builds a new RightsDraft and hands it to change, so the caller must
 * pass the updated draft back in for a toggle or term to visibly move. RightsFrame supplies the
 * ColumnScope that RightsForm needs for its weighted layout.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.MemberRight
import life.lifeos.feature.telegramadmin.logic.RestrictionTerm
import life.lifeos.feature.telegramadmin.logic.RightsDraft

/**
 * Must be called inside a Column, which RightsFrame provides, because the scrolling list uses
 * weight from ColumnScope.
 */
@Composable
internal fun ColumnScope.RightsForm(
    draft: RightsDraft,
    look: RightsLook,
    change: (RightsDraft) -> Unit,
    save: () -> Unit,
) {
    // The weight makes the list fill only the height left over, so the FormSubmitBar below stays
    // pinned at the bottom instead of scrolling off with the toggles.
    Column(
        Modifier
            .weight(1f)
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .formListColumn()
            .padding(top = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        SectionList(title = look.header, divided = true) {
            // Toggles follow the enum's declaration order, and all of them are disabled while
            // look.busy is true, so the draft cannot change mid-save.
            MemberRight.entries.forEach { right ->
                ToggleRow(
                    title = right.title.text(),
                    checked = draft.on(right),
                    onCheckedChange = { change(draft.toggle(right, it)) },
                    testId = "telegram-rights-right-${right.testName}",
                    enabled = !look.busy,
                )
            }
        }
        // The duration picker is shown only for restrictions that carry a term.
        if (look.withTerm) {
            LabeledField(
                StringKeys.telegramRightsDuration.text(),
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.step4),
            ) {
                // Picking a term only copies the draft with that term, leaving the toggled rights
                // untouched.
                SegmentedControl(
                    items = RestrictionTerm.entries.map {
                        TabItem(it, it.title.text(), it.name.lowercase())
                    },
                    selection = draft.term,
                    onSelect = { change(draft.copy(term = it)) },
                    testId = "telegram-rights-duration",
                )
            }
        }
    }
    // The save callback receives no draft, so the caller has to already hold the latest one that
    // was passed through change.
    FormSubmitBar(
        ActionBarItem(StringKeys.telegramRightsSave.text(), "telegram-rights-save", save),
        look.busy,
    )
}

@Composable
internal fun RightsFrame(
    header: @Composable () -> Unit,
    form: @Composable ColumnScope.() -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        header()
        // The form runs inside this Column, which gives it its ColumnScope and places it directly
        // under the header.
        form()
    }
}
