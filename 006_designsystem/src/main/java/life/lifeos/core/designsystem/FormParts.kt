package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.icons.IconName

/**
 * Shared form-row and layout primitives: the info note, the panel's own [ActionBar]
 * and the hero icon.
 */

/** A helper line under a field or toggle, in `ink_muted`. */
@Composable
fun InfoNote(text: String, modifier: Modifier = Modifier, icon: IconName = IconName.INFO) {
    Row(
        // Icon and text are merged into one semantics node so the note reads as one line.
        modifier = modifier.semantics(mergeDescendants = true) { },
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        LifeOSIcon(icon, size = DetailMetrics.iconNote, tint = Palette.inkMuted)
        LifeOSText(
            text,
            TextStyle.Label,
            modifier = Modifier.weight(1f),
            color = Palette.inkMuted,
        )
    }
}

/**
 * A fixed action bar pinned under the scrolling panel.
 *
 *  - **interior gutter** — horizontal padding is the sheet's gutter when a
 *    [SheetKind] is provided (`LocalSheetKind`), otherwise [Spacing.step4];
 *    vertical padding is [Spacing.step4].
 *  - **canvas rule** — `Palette.surface` where the panel sits on surface
 *    (`LocalOnSurface`), `Palette.canvas` otherwise.
 *
 * @param primary The committing action.
 * @param secondary The optional escape action, shown before the primary.
 * @param secondaryKind The button kind of [secondary]; [ButtonKind.Secondary] by default.
 * @param writes Passed to the primary button to mark it as a write.
 */
@Composable
fun ActionBar(
    primary: ActionBarItem,
    modifier: Modifier = Modifier,
    secondary: ActionBarItem? = null,
    busy: Boolean = false,
    enabled: Boolean = true,
    secondaryKind: ButtonKind = ButtonKind.Secondary,
    writes: Boolean = false,
) {
    val onSurface = LocalOnSurface.current
    val kind = LocalSheetKind.current
    // A panel with no sheet kind in scope falls back to Step4, matching the vertical padding.
    val gutter = kind?.gutter ?: Spacing.step4
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (onSurface) Palette.surface else Palette.canvas)
            .padding(horizontal = gutter, vertical = Spacing.step4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        // The secondary is emitted first so it sits before the primary, and both take weight 1f,
        // so with two buttons each gets half the width left after the Step3 gap.
        if (secondary != null) {
            LifeOSButton(
                title = secondary.title,
                testId = secondary.testId,
                onClick = secondary.onClick,
                modifier = Modifier.weight(1f),
                kind = secondaryKind,
                icon = secondary.icon,
                fullWidth = true,
            )
        }
        // Only the primary receives busy, enabled and writes; the secondary gets none of them, so
        // a busy or disabled state never reaches the escape action.
        LifeOSButton(
            title = primary.title,
            testId = primary.testId,
            onClick = primary.onClick,
            modifier = Modifier.weight(1f),
            icon = primary.icon,
            busy = busy,
            fullWidth = true,
            enabled = enabled,
            writes = writes,
        )
    }
}

/**
 * A circular tinted badge holding a large icon. It is decorative, so its semantics
 * are cleared to the empty set.
 */
@Composable
fun HeroIcon(icon: IconName, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(Metrics.avatarHero + Spacing.step6)
            .background(Palette.bgSubtle, CircleShape)
            .clearAndSetSemantics { },
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(icon, size = Metrics.avatarXl, tint = Palette.inkSecondary)
    }
}
