package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import life.lifeos.core.strings.Localizer

/** Ambient access to the current theme values. */
object LifeOSTheme {
    val colors: LifeOSColors @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current
    val isDark: Boolean @Composable @ReadOnlyComposable get() = LocalDarkTheme.current
    val accent: AccentTheme @Composable @ReadOnlyComposable get() = LocalAccentTheme.current
    val typeScale: TypeScale @Composable @ReadOnlyComposable get() = LocalTypeScale.current

    /** Bucketed window width. See [WindowWidthClass]. */
    val widthClass: WindowWidthClass @Composable @ReadOnlyComposable get() = LocalWindowWidthClass.current

    /** Localization lookup. */
    val localizer: Localizer @Composable @ReadOnlyComposable get() = LocalLocalizer.current
}
