/*
 * Shows an "update available" card as an overlay across the top of the screen. The monitor's offer
 * state goes to TopNotice, which builds the card's text from the offered version label. Each exit,
 * whether opening, closing or swiping away, ends in monitor.dismissOffer.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TopNotice
import life.lifeos.core.designsystem.UpdateOfferCard
import life.lifeos.core.designsystem.UpdateOfferText
import life.lifeos.core.designsystem.text
import life.lifeos.core.network.UpgradeMonitor
import life.lifeos.core.observability.Logger
import life.lifeos.core.shell.UpgradeRoute
import life.lifeos.core.strings.StringKeys

/** Upper z-index so the notice paints above page content. */
private const val UPDATE_OFFER_Z_INDEX = 30f

/**
 * The top-of-screen slot that carries the "update available" notice, drawn as
 * an overlay above whatever route is showing. Renders nothing without a [route].
 */
@Composable
internal fun UpdateOfferSlot(
    monitor: UpgradeMonitor,
    route: UpgradeRoute?,
    logger: Logger,
) {
    // Returning before any state is collected or remembered means a null route composes nothing
    // and never subscribes to the monitor.
    route ?: return
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // offers are gathered in the background.
    val offer by monitor.offer.collectAsStateWithLifecycle()
    val open = rememberUpgradeOpener(route, logger)
    // The inset padding covers only the top and horizontal sides, keeping the card clear of status
    // and side bars; Spacing.step4 is added inside that.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(UPDATE_OFFER_Z_INDEX)
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
            )
            .padding(Spacing.step4),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The lambda's latest is the value TopNotice hands over; its label fills the "version"
        // placeholder in the message.
        TopNotice(value = offer, onSwipeAway = monitor::dismissOffer) { latest ->
            val text = UpdateOfferText(
                title = text(StringKeys.nativeUpgradeOfferTitle),
                message = text(StringKeys.nativeUpgradeOfferMessage, mapOf("version" to latest.label)),
                action = text(StringKeys.nativeUpgradeAction),
                close = text(StringKeys.commonClose),
            )
            // onOpen runs open() before dismissOffer, so the upgrade route is launched first and
            // then the offer is cleared.
            UpdateOfferCard(
                text = text,
                onOpen = {
                    open()
                    monitor.dismissOffer()
                },
                onClose = monitor::dismissOffer,
            )
        }
    }
}
