package life.lifeos.feature.callscreen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.callmedia.rememberCallPermissionGate
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallCenter
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.featurekit.AppServices

/**
 * The incoming-call card overlay. Whether a call rings as a card depends on the width class
 * (`CallScreenPolicy.ringsAsCard`).
 */
@Composable
fun IncomingCallCardOverlay(services: AppServices) {
    val call = services.calls.call.collectAsStateWithLifecycle().value
    val isRegular = LifeOSTheme.widthClass.isRegular
    val permissions = rememberCallPermissionGate(services.logger.child("calls"))
    DismissQuietRing(call, isRegular, services.calls)
    IncomingCallCardLayer(
        call = call,
        regular = isRegular,
        actions = rememberIncomingActions(services, permissions),
    )
}

/**
 * Dismisses a call that rang as a card once it is over, keyed on its call id.
 */
@Composable
private fun DismissQuietRing(
    call: ActiveCall?,
    isRegular: Boolean,
    calls: CallCenter,
) {
    val quietEnded = call?.takeIf { it.isOver() && CallScreenPolicy.ringsAsCard(it, isRegular) }
    // Keyed on the call id, so dismiss runs once per ended card call and not on every
    // recomposition; a null key leaves the effect idle.
    LaunchedEffect(quietEnded?.callId) { quietEnded?.let { calls.dismiss() } }
}

/**
 * The slide/fade card layer. The last ringing call is retained so the card stays drawn while
 * its exit animation plays.
 */
@Composable
fun IncomingCallCardLayer(
    call: ActiveCall?,
    regular: Boolean,
    actions: IncomingCallActions,
) {
    // An ended call yields null here, which flips visibility off and starts the exit.
    val ring = call?.takeIf { CallScreenPolicy.ringsAsCard(it, regular) && !it.isOver() }
    val lingering = retained(ring)
    // Enter and exit slide by half the card's width, combined with a fade.
    AnimatedVisibility(
        visible = ring != null,
        enter = slideInHorizontally(Motion.ease()) { it / 2 } + fadeIn(Motion.ease()),
        exit = slideOutHorizontally(Motion.ease()) { it / 2 } + fadeOut(Motion.ease()),
    ) {
        // Draws from lingering rather than ring, because ring is already null while the exit
        // animation plays.
        lingering?.let { IncomingCallCard(it, actions) }
    }
}
