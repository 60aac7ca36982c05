package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.format.TimeFormat

/**
 * The ambient app-time format; null when none is provided above.
 */
val LocalTimeFormat = compositionLocalOf<TimeFormat?> { null }

/** The ambient format, or, when none is provided, one derived from [LocalAppServices] and the
 *  ambient localizer via [rememberAppTimeFormat]. */
@Composable
fun rememberTimeFormat(): TimeFormat = LocalTimeFormat.current ?: rememberAppTimeFormat(LocalAppServices.current)

/** The app-level construction: like [rememberTimeFormat] but wired to an EXPLICIT [services]. */
@Composable
fun rememberAppTimeFormat(services: AppServices): TimeFormat {
    val locale = LocalLocalizer.current
    // Only a remember key. A new context, such as after midnight, forces a fresh TimeFormat even
    // though the value isn't passed in.
    val context by services.timeContext.collectAsStateWithLifecycle()
    // Rebuilt whenever the locale or the time context changes.
    return remember(locale.locale.ordinal, context) { TimeFormat(locale, services.timeEnvironment) }
}
