package life.lifeos.feature.organizations.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.Instant
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.observability.Logger

/** Render a server ISO instant as a stamp, memoised per format and input. */
@Composable
fun rememberServerStamp(iso: String): String {
  // Failures are logged under the "organizations" child of the app logger.
  val logger = LocalAppServices.current.logger.child("organizations")
  return rememberServerDate(iso, logger, TimeFormat::stamp)
}

/** Same memoised rendering as [rememberServerStamp], rendered as day-month instead. */
@Composable
internal fun rememberServerDay(iso: String, logger: Logger): String =
    rememberServerDate(iso, logger, TimeFormat::dayMonth)

/**
 * Renders [iso] through [ServerStamps] with the given format call, recomputed only
 * when the time format or the input changes.
 */
@Composable
private fun rememberServerDate(
    iso: String,
    logger: Logger,
    render: (TimeFormat, Instant) -> String,
): String {
  val format = rememberTimeFormat()
  // Keyed on the format and the input only, so a different logger or render passed on a later
  // recomposition reuses the string already cached.
  return remember(format, iso) { ServerStamps(format, logger, render).of(iso) }
}
