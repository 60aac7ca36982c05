package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.CallButton
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Spacing

/** Width of one evenly-weighted control cell: [Metrics.callButtonSize] + [Spacing.step5]. */
private val CONTROL_CELL = Metrics.callButtonSize + Spacing.step5

@Composable
fun ControlBar(controls: List<CallControl>, labeled: Boolean) {
    // Centre a row that is at most one cell per control wide and otherwise fills the width.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // The cap grows with the control count: three controls allow at most three cells, and an
        // empty list caps the row at zero width.
        Row(
            modifier = Modifier.widthIn(max = CONTROL_CELL * controls.size).fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            controls.forEach { control ->
                // Even weight yields equal-width cells; the inner centred Row keeps each
                // button horizontally centred within its cell.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    ControlButton(control, labeled)
                }
            }
        }
    }
}

@Composable
private fun ControlButton(control: CallControl, labeled: Boolean) {
    // An optional menu is drawn in the same Box, anchored to the button's top-start corner.
    Box(contentAlignment = Alignment.TopStart) {
        ControlCircle(control, labeled)
        // Box draws later children on top, so the menu must follow the circle to overlay it.
        control.menu?.invoke()
    }
}

@Composable
private fun ControlCircle(control: CallControl, labeled: Boolean) {
    // A caption replaces the label only when labeled is true; an unlabeled bar, or a control with
    // no caption, falls through to the item's own label.
    val caption = control.caption.takeIf { labeled }
    if (caption == null) {
        CallButton(item = control.item, labeled = labeled, onClick = control.onClick)
    } else {
        // Show the caption as the visible label while the content description keeps the
        // item's own label.
        val action = control.item.label
        // This branch leaves CallButton's labeled parameter at its default.
        CallButton(
            item = control.item.copy(label = caption),
            modifier = Modifier.semantics { contentDescription = action },
            onClick = control.onClick,
        )
    }
}
