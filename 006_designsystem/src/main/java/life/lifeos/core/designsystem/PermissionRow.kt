package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

/**
 * One permission toggle: a framed switch row. Layout, type, and the switch
 * are [ListRowLine] + the given [toggle]; the toggle wiring is [ToggleFrame]; what differs per row
 * is the mark, the two-line copy and the enabled state, all from [content].
 */
@Composable
fun PermissionRow(
    content: PermissionRowContent,
    toggle: RowTrailing.Switch,
    testId: String,
    modifier: Modifier = Modifier,
) = ToggleFrame(
    toggle,
    testId,
    modifier.alpha(if (content.enabled) 1f else Opacity.disabled),
    content.enabled,
) {
    // The same toggle drives the frame and is drawn as the row's trailing switch.
    ListRowLine(RowMarks(RowLeading.Icon(content.icon), toggle, RowTone.Default), null) {
        // Weight 1 hands the titles the width left over, so long copy cannot crowd out the switch.
        RowTitles(content.title, content.sub, Palette.ink, Modifier.weight(1f), style = TextStyle.Body)
    }
}
