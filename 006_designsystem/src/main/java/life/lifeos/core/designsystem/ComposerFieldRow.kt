/*
 * Lays out the message composer. The attachments button, the field and the primary action sit
 * inside a weighted ComposerCapsule, with the edge actions after it, all aligned to the bottom.
 * ComposerFieldActionSpace holds the primary action's place when no action is shown.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** The width the field's primary action takes at its trailing edge. */
val composerFieldActionReach: Dp = Metrics.iconButtonSizeSm

/**
 * The composer's input row: the [attachments] button, the [field] taking the leftover width
 * and the [primary] action, all inside one [ComposerCapsule], with the [edge] actions beside it.
 */
@Composable
fun ComposerFieldRow(
    modifier: Modifier,
    attachments: @Composable () -> Unit,
    field: @Composable () -> Unit,
    primary: @Composable () -> Unit,
    edge: @Composable () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The capsule takes the width left after edge(); inside it, the field's Box takes whatever
        // attachments and primary leave.
        ComposerCapsule(Modifier.weight(1f)) {
            attachments()
            Box(Modifier.weight(1f)) { field() }
            primary()
        }
        edge()
    }
}

/** An empty slot the size of the field's primary action, holding its place. */
@Composable
fun ComposerFieldActionSpace() {
    // Sized composerFieldActionReach by composerFieldHeight, so swapping the action for this
    // spacer leaves the field's width and the row height unchanged.
    Spacer(Modifier.size(composerFieldActionReach, Metrics.composerFieldHeight))
}
