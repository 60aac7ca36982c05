package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The same shape clips the row and paints the selected fill, so the accent band follows the
 * clipped outline.
 */
internal val DrawerItemShape: Shape =
    RoundedCornerShape(Metrics.drawerItemRadius)

/**
 * One primary destination row: a selectable action when reachable, an inert row
 * when marked soon, and a fold when it owns expandable detail, with attention and
 * beta/Soon status alongside the title.
 */
@Composable
public fun NavigationItem(
    content: NavigationItemContent,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Selected rows sit on the accent fill, so their foreground is onAccent;
    // inactive rows use inkSecondary.
    val contentInk = if (content.selected) Palette.onAccent else Palette.inkSecondary

    // The accent band is drawn only behind the selected row.
    val selectedMarker =
        if (content.selected) Modifier.background(Palette.accent, DrawerItemShape) else Modifier

    // Read once so the semantics, the heading and the chevron all use the same fold.
    val fold = content.fold

    PressableRow(
        onClick = onClick,
        testId = testId,
        modifier =
            modifier
                // Clip the row to the drawer item shape.
                .clip(DrawerItemShape)
                .then(selectedMarker)
                .semantics {
                    selected = content.selected
                    // Expandable detail is announced only where it exists.
                    fold?.let { f ->
                        if (f.open) {
                            // Accessibility actions offer only the step that changes the fold:
                            // collapse while open, expand while closed. Both run the same
                            // onToggle, and returning true reports the action as handled.
                            collapse { f.onToggle(); true }
                        } else {
                            expand { f.onToggle(); true }
                        }
                    }
                },
        enabled = !content.soon,
        tint = contentInk,
    ) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = Metrics.buttonHeight)
                    .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LifeOSIcon(
                name = content.icon,
                tint = contentInk,
            )
            // Weight 1 gives this group all width not used by the icon, the attention marker and
            // the chevron, so those keep their size at the trailing edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With fill = false the title takes only the width it needs, up to the space left,
                // so the badge sits right after it and is not pushed to the far edge.
                LifeOSText(
                    text = content.title,
                    style = TextStyle.BodyL,
                    // The title is announced as a heading only on a fold.
                    modifier =
                        Modifier
                            .weight(1f, fill = false)
                            .then(if (fold != null) Modifier.semantics { heading() } else Modifier),
                    color = contentInk,
                )
                NavigationTag(content)
            }
            NavigationAttention(content.status, testId, content.selected)

            // A fold shows an up/down chevron for its open state.
            fold?.let { f ->
                LifeOSIcon(
                    name = if (f.open) IconName.CHEVRON_UP else IconName.CHEVRON_DOWN,
                    tint = contentInk,
                )
            }
        }
    }
}

/**
 * The status badge alongside the label: Soon takes precedence over Beta.
 */
@Composable
private fun NavigationTag(content: NavigationItemContent) {
    when {
        // Checked first, so a row that is both soon and beta shows only Soon. With no else branch,
        // a row that is neither shows no badge.
        content.soon ->
            DrawerBadge(text(StringKeys.commonSoon), DrawerBadgeTone.Soon)

        // Beta is shown only outside the regular window width class.
        content.status.beta && !LocalWindowWidthClass.current.isRegular ->
            DrawerBadge(text(StringKeys.navigationBadgeBeta), DrawerBadgeTone.Beta)
    }
}
