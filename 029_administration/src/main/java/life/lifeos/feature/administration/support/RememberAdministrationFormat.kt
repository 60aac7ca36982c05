package life.lifeos.feature.administration.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.ZoneId
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.format.SubscriptionFormat

/**
 * Remembers an [AdministrationFormat] bound to the ambient locale and the
 * [TimeContext] from [LocalAppServices]. Keying on the time context means
 * the formatter rebuilds whenever the time context changes.
 */
@Composable
internal fun rememberAdministrationFormat(
    pinnedZone: ZoneId? = null,
): AdministrationFormat {
    val services = LocalAppServices.current
    val localizer = LocalLocalizer.current
    // The collected context is read only as a remember key, so each new value from timeContext
    // rebuilds the formatter. Collection pauses while the lifecycle is below STARTED.
    val context by services.timeContext.collectAsStateWithLifecycle()
    // pinnedZone is also a key, so setting, changing or clearing it swaps the environment.
    return remember(localizer.locale, context, pinnedZone) {
        val environment =
            if (pinnedZone != null) {
                PinnedZoneEnvironment(services.timeEnvironment, pinnedZone)
            } else {
                services.timeEnvironment
            }
        AdministrationFormat(
            localizer = localizer,
            environment = environment,
        )
    }
}

/**
 * Remembers a [SubscriptionFormat] bound to the ambient locale and time
 * environment, mirroring [rememberAdministrationFormat].
 */
@Composable
internal fun rememberSubscriptionFormat(): SubscriptionFormat {
    val services = LocalAppServices.current
    val localizer = LocalLocalizer.current
    val context by services.timeContext.collectAsStateWithLifecycle()
    return remember(localizer.locale, context) {
        SubscriptionFormat(
            localizer = localizer,
            environment = services.timeEnvironment,
        )
    }
}
