package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import life.lifeos.core.strings.Localizer
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import coil3.ImageLoader
import life.lifeos.core.strings.CatalogLocale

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

/** Текущая палитра — дефолт light; подменяется [LifeOSTheme]. */
val LocalLifeOSColors = staticCompositionLocalOf { LifeOSColors.light }

/** Текущая тёмность — дефолт false (светлая). Ставится [LifeOSTheme]. */
val LocalDarkTheme = staticCompositionLocalOf { false }

/** Текущая акцент-тема (см. [AccentTheme]) — дефолт Neutral. Ставится [LifeOSTheme]. */
val LocalAccentTheme = staticCompositionLocalOf { AccentTheme.Neutral }

/** Текущий type-scale (см. [TypeScale]) — дефолт Base; подменяется [LifeOSTheme]. */
val LocalTypeScale = staticCompositionLocalOf { TypeScale.Base }

/** Текущий класс ширины окна — дефолт Compact; ставится [LifeOSTheme] из измеренной ширины. */
val LocalWindowWidthClass = staticCompositionLocalOf { WindowWidthClass.Compact }

/** Текущий [Localizer] — дефолт RU; ставится [LifeOSTheme]. */
val LocalLocalizer = staticCompositionLocalOf { Localizer(CatalogLocale.Ru) }

/**
 * Корень темы: оборачивает контент в CompositionLocalProvider с палитрой, type-scale и
 * Material3 ColorScheme строго из текущей [LifeOSColors] и активного [TypeScale].
 *
 * [accent] — акцент-тема, накладываемая на палитру; дефолт [AccentTheme.Neutral].
 * [darkTheme] — по умолчанию системная тёмность.
 */
@Composable
fun LifeOSTheme(
    localizer: Localizer,
    imageLoader: ImageLoader? = null,
    darkTheme: Boolean = isSystemInDarkTheme(),
    accent: AccentTheme = AccentTheme.Neutral,
    content: @Composable () -> Unit,
) {
    // Keyed on darkTheme and accent, so the palette keeps the same instance between
    // recompositions. A new instance would make the static local below recompose the whole tree.
    val colors = remember(darkTheme, accent) { LifeOSColors.of(darkTheme).accented(accent) }
    // Ширина окна в dp — из неё считаются класс ширины и type-scale.
    val widthPx = windowWidthDp()
    // Class and type-scale both come from the same width, so they always change together on
    // resize.
    val widthClass = WindowWidthClass.fromWidth(widthPx)
    val typeScale = TypeScale.fromWidth(widthPx)
    // Системная настройка сокращения анимаций.
    val reduceMotion = rememberReduceMotion()
    // Общая для дерева очередь наложений (см. [OverlayPresence]).
    val overlayPresence = remember { OverlayPresence() }
    // These locals are static, so any changed value recomposes everything inside. They suit values
    // that change rarely.
    CompositionLocalProvider(
        LocalLifeOSColors provides colors,
        LocalDarkTheme provides darkTheme,
        LocalAccentTheme provides accent,
        LocalTypeScale provides typeScale,
        LocalWindowWidthClass provides widthClass,
        LocalLocalizer provides localizer,
        LocalLifeOSImageLoader provides imageLoader,
        LocalReduceMotion provides reduceMotion,
        LocalOverlayPresence provides overlayPresence,
        // Корень вне слоя наложений (layer = null).
        LocalOverlayLayer provides null,
    ) {
        // The Material scheme and typography are built from the same palette and scale, so
        // Material components match the LifeOS locals seen by content.
        MaterialTheme(
            colorScheme = materialColorScheme(colors, darkTheme),
            typography = materialTypography(typeScale),
            content = content,
        )
    }
}
