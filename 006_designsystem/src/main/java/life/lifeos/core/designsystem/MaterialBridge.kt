/*
 * Maps the design system's color tokens and type scale onto Material 3's ColorScheme and
 * Typography, so stock Material components draw with the app's palette and text styles. The two
 * functions are independent. Only the color mapping depends on the dark-theme flag, while
 * typography depends only on the given TypeScale.
 */
package life.lifeos.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

fun materialColorScheme(colors: LifeOSColors, darkTheme: Boolean): ColorScheme {
    // The dark or light Material default supplies every role not overridden below, such as
    // tertiary, secondaryContainer and inversePrimary, so those still follow the darkTheme flag.
    val base = if (darkTheme) darkColorScheme() else lightColorScheme()
    // surface, surfaceTint, surfaceBright, surfaceContainer, surfaceContainerLow and
    // surfaceContainerLowest all take colors.surface, so Material containers differ only at the
    // High, Highest and Dim levels.
    return base.copy(
        primary = colors.accent,
        onPrimary = colors.onAccent,
        primaryContainer = colors.accentSoft,
        onPrimaryContainer = colors.ink,
        secondary = colors.inkSecondary,
        onSecondary = colors.inkInverse,
        background = colors.canvas,
        onBackground = colors.ink,
        surface = colors.surface,
        onSurface = colors.ink,
        surfaceVariant = colors.surfaceSunken,
        onSurfaceVariant = colors.inkMuted,
        surfaceTint = colors.surface,
        inverseSurface = colors.canvasInverse,
        inverseOnSurface = colors.inkInverse,
        error = colors.danger,
        onError = colors.onAccent,
        errorContainer = colors.dangerSoft,
        onErrorContainer = colors.danger,
        outline = colors.lineStrong,
        outlineVariant = colors.line,
        scrim = colors.scrim,
        surfaceBright = colors.surface,
        surfaceContainer = colors.surface,
        surfaceContainerHigh = colors.surfaceElevated,
        surfaceContainerHighest = colors.surfaceMuted,
        surfaceDim = colors.surfaceSunken,
        surfaceContainerLow = colors.surface,
        surfaceContainerLowest = colors.surface,
    )
}

fun materialTypography(scale: TypeScale): Typography {
    // Resolves a design-system text style against the given scale.
    fun style(style: TextStyle) = style.token(scale).composeStyle()

    // All six display and headline roles resolve to Display, so Material's size steps among them
    // collapse. titleSmall and labelLarge both resolve to LabelXl.
    return Typography(
        displayLarge = style(TextStyle.Display),
        displayMedium = style(TextStyle.Display),
        displaySmall = style(TextStyle.Display),
        headlineLarge = style(TextStyle.Display),
        headlineMedium = style(TextStyle.Display),
        headlineSmall = style(TextStyle.Display),
        titleLarge = style(TextStyle.TitleL),
        titleMedium = style(TextStyle.Title),
        titleSmall = style(TextStyle.LabelXl),
        bodyLarge = style(TextStyle.Body),
        bodyMedium = style(TextStyle.BodyL),
        bodySmall = style(TextStyle.Label),
        labelLarge = style(TextStyle.LabelXl),
        labelMedium = style(TextStyle.ButtonS),
        labelSmall = style(TextStyle.Caption),
    )
}
