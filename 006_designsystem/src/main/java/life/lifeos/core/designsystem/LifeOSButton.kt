/*
 * Builds a pill-shaped button by looking up a palette for the kind and a height and padding for
 * the size, then passing target, look and metrics to PillButton. The content is a leading spinner
 * (while busy) or icon, followed by a one-line title. buttonPaddingX reuses the same size lookup.
 */
package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.icons.IconName

/**
 * Кнопка на каркасе [PillButton]: палитра по [ButtonKind], размеры по [ButtonSize],
 * спиннер вместо иконки, пока идёт `busy`.
 */
@Composable
fun LifeOSButton(
    title: String,
    testId: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    kind: ButtonKind = ButtonKind.Primary,
    size: ButtonSize = ButtonSize.Regular,
    icon: IconName? = null,
    busy: Boolean = false,
    fullWidth: Boolean = false,
    enabled: Boolean = true,
    writes: Boolean = false,
) {
    // Only used to pick the spinner size: Md for Regular, Sm for both Compact and Small.
    val regular = size == ButtonSize.Regular
    val look = ButtonPalette.look(kind)
    val dimensions = ButtonDimensions.of(size)
    // The third argument is true exactly when the content below draws a leading element, either
    // the spinner or the icon.
    val metrics = ButtonMetrics(
        dimensions.height,
        dimensions.padding,
        busy || icon != null,
    )
    // Выключенная кнопка не спрашивает право на запись.
    val target = ButtonTarget(
        testId,
        onClick,
        if (enabled) rememberCanWrite(writes) else false,
        busy,
        fullWidth,
    )
    PillButton(
        target,
        look,
        metrics,
        modifier,
    ) {
        when {
            // Busy takes priority, so a busy button with an icon shows only the spinner.
            busy -> Spinner(
                Modifier,
                if (regular) SpinnerSize.Md else SpinnerSize.Sm,
                ButtonPalette.spinner(kind),
            )
            // Regular and Compact both get iconSizeCompact; only Small gets iconSizeSm.
            icon != null -> LifeOSIcon(
                icon,
                size = if (size == ButtonSize.Small) Metrics.iconSizeSm else Metrics.iconSizeCompact,
                tint = look.ink,
            )
        }
        // The title is always drawn, after any leading element, and cut to one line with an
        // ellipsis.
        LifeOSText(
            title,
            when (size) {
                ButtonSize.Regular -> TextStyle.Title
                ButtonSize.Compact -> TextStyle.ButtonS
                ButtonSize.Small -> TextStyle.LabelL
            },
            color = look.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Горизонтальный отступ кнопки данного размера. */
@Composable
@ReadOnlyComposable
fun buttonPaddingX(size: ButtonSize): Dp = ButtonDimensions.of(size).padding
