package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** Resolves this color token to a [Color] for the given theme. */
fun ColorToken.toColor(darkTheme: Boolean): Color = Color(if (darkTheme) dark else light)

/** Resolves this color token to a [Color] using [LocalDarkTheme]. */
@Composable
@ReadOnlyComposable
fun ColorToken.resolve(): Color = toColor(LocalDarkTheme.current)
