/*
 * Renders the quiet-hours setting as one row that shows either the from–to window or an off label,
 * and opens a sheet for editing it. Taps pass down through three levels of local state: the row's
 * open flag shows the edge sheet, the sheet's picking edge shows a clock list, and a pick there
 * goes to model.setQuiet. Every shown value is read from the passed preferences, so the screen
 * changes only once the caller supplies updated preferences. Clearing goes through
 * model.clearQuiet and is offered only while quiet hours are active.
 */
package life.lifeos.feature.settings.application

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.push.PushPreferences
import life.lifeos.core.strings.StringKeys

/**
 * The quiet-hours setting: a single row summarizing the window, whose sheet
 * holds both edges.
 */
@Composable
fun QuietHoursRow(preferences: PushPreferences, enabled: Boolean, model: NotificationsModel) {
    // Plain remember keeps the flag across recomposition but not across a configuration change, so
    // the sheet closes then.
    var open by remember { mutableStateOf(false) }
    // Each edge falls back to edge.fallback when no clock is set, so the range text never has an
    // empty side.
    val summary = if (QuietHours.active(preferences)) {
        text(
            StringKeys.nativeNotificationsQuietRange,
            mapOf("from" to preferences.edge(QuietEdge.From), "to" to preferences.edge(QuietEdge.To)),
        )
    } else {
        text(StringKeys.nativeNotificationsQuietOff)
    }

    // The row itself edits nothing; its click only opens the sheet, and enabled decides whether
    // that click is allowed.
    ListRow(
        title = text(StringKeys.nativeNotificationsQuietHours),
        trailing = RowTrailing.Value(summary, true),
        enabled = enabled,
        onClick = { open = true },
        testId = "settings-quiet-hours",
    )

    // Dismissing resets open, so the next tap composes a fresh sheet whose picking starts at null.
    if (open) QuietHoursSheet(preferences, model) { open = false }
}

/** The shown clock for an edge, or the edge's fallback when none is set. */
private fun PushPreferences.edge(edge: QuietEdge): String = QuietHours.clock(this, edge) ?: edge.fallback

/**
 * Lists the edges in QuietEdge.entries order, each with its current clock, and tapping one sets
 * picking, which stacks a ClockSheet for that edge.
 */
@Composable
private fun QuietHoursSheet(preferences: PushPreferences, model: NotificationsModel, onDismiss: () -> Unit) {
    /** Which edge's clock picker is open, if any. */
    var picking: QuietEdge? by remember { mutableStateOf(null) }

    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(text(StringKeys.nativeNotificationsQuietHours)),
    ) {
        Column(Modifier.fillMaxWidth().padding(Spacing.step4), verticalArrangement = Arrangement.spacedBy(Spacing.step4)) {
            SectionList {
                QuietEdge.entries.forEach { edge ->
                    ListRow(
                        title = text(edge.shortTitleKey),
                        trailing = RowTrailing.Value(preferences.edge(edge), true),
                        onClick = { picking = edge },
                        testId = edge.testId,
                    )
                }
            }

            // The clear row disappears once clearQuiet takes effect and the caller passes
            // preferences that are no longer active.
            if (QuietHours.active(preferences)) {
                SectionList {
                    MenuRow(
                        title = text(StringKeys.settingsNotificationsQuietClear),
                        onClick = model::clearQuiet,
                        testId = "settings-quiet-clear",
                    )
                }
            }
        }
    }

    // Dismissing the clock list sets picking back to null, which returns the user to the edge list
    // underneath.
    picking?.let { edge ->
        ClockSheet(
            title = text(edge.shortTitleKey),
            current = preferences.edge(edge),
            onPick = { model.setQuiet(edge, it) },
            onDismiss = { picking = null },
        )
    }
}

/**
 * A sheet listing the clock times to pick from, scrolled to the current one.
 */
@Composable
private fun ClockSheet(title: String, current: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    // Keyed on current, so the choices are rebuilt after a pick changes the shown clock.
    val choices = remember(current) { QuietHours.choices(current) }
    // If current is not among the choices, indexOf gives -1 and coerceAtLeast(0) starts the list
    // at the top. The index is used only when the list state is first created.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = choices.indexOf(current).coerceAtLeast(0))

    LifeOSSheet(onDismiss = onDismiss, head = SheetHead(title)) { sheet ->
        LazyColumn(Modifier.fillMaxWidth(), state = listState) {
            // The hairline goes above every row except the first, so separators appear only
            // between rows.
            itemsIndexed(choices) { index, choice ->
                if (index > 0) Hairline(Modifier.padding(start = Spacing.step4))
                // onPick runs before sheet.close(), so the new value is sent even though the sheet
                // is closing.
                SelectionRow(
                    title = choice,
                    selected = choice == current,
                    testId = "settings-quiet-option",
                    onClick = {
                        onPick(choice)
                        sheet.close()
                    },
                )
            }
        }
    }
}
