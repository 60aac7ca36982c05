package life.lifeos.core.featurekit.alerts

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.core.sync.alerts.AlertItem
import life.lifeos.core.sync.alerts.AlertLevel

/** Renders the visible [center] alerts as a vertical stack of Design System banners. */
@Composable
internal fun AlertHost(
    center: AlertCenter,
    modifier: Modifier = Modifier,
) {
    // Collection pauses while the lifecycle is below STARTED, and the latest list shows on return.
    val visible by center.visible.collectAsStateWithLifecycle()
    // Retries launched here are tied to this composition and are cancelled when the host leaves
    // it.
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier.fillMaxWidth().animateContentSize(Motion.ease()),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Keying by id lets each banner's remembered press handler follow its own alert when
        // others are added or removed.
        visible.forEach { alert ->
            key(alert.id) {
                // Slashes become dashes so the tag stays one segment, e.g. id "sync/inbox" gives
                // "alert-sync-inbox" and its action "alert-sync-inbox-action".
                val testId = "alert-${alert.id.replace('/', '-')}"
                // The empty tap detector consumes taps on the banner, so they don't reach content
                // beneath it.
                Banner(
                    text = alert.text,
                    testId = testId,
                    modifier = Modifier.pointerInput(Unit) { detectTapGestures {} },
                    tone = alert.tone.banner,
                    action = alert.actionTitle?.let { actionTitle ->
                        val isRetrying = alert.isRetrying
                        // The handler is rebuilt only when the scope, center or alert changes, and
                        // it passes the id rather than the alert itself.
                        BannerAction(
                            title = actionTitle,
                            testId = "$testId-action",
                            busy = isRetrying,
                            onClick = remember(scope, center, alert) { { scope.launch { center.perform(alert.id) } } },
                        ).inside()
                    },
                )
            }
        }
    }
}

/**
 * Declares the [items] this screen currently wants shown under [scope], using the app's alert
 * center. The items are withdrawn when this call leaves the composition.
 */
@Composable
internal fun ReportAlerts(
    scope: String,
    items: List<AlertItem>,
) {
    // Needs app services provided higher in the tree.
    ReportAlerts(LocalAppServices.current.alerts, scope, items)
}

/** Overload reporting into an explicit [center]. */
@Composable
internal fun ReportAlerts(
    center: AlertCenter,
    scope: String,
    items: List<AlertItem>,
) {
    // Every recomposition re-declares the items currently wanted under this scope.
    SideEffect { center.reconcile(scope, items) }
    // Leaving the composition withdraws everything under this scope.
    DisposableEffect(center, scope) { onDispose { center.reconcile(scope, emptyList()) } }
}

private val AlertLevel.banner: BannerTone
    get() = when (this) {
        AlertLevel.Info -> BannerTone.Info
        AlertLevel.Warning -> BannerTone.Warning
        AlertLevel.Error -> BannerTone.Error
    }

/**
 * Maps a typed [ApiError] to a localized user-facing failure alert under [key].
 *
 * The visible text is resolved once here and frozen into the item; the [error] rides along typed.
 */
public fun Localizer.failureAlert(
    error: ApiError,
    key: String,
): AlertItem = AlertItem.failure(
    error,
    key,
    message(error),
)
