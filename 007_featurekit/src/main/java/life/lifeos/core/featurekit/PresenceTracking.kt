package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import life.lifeos.core.realtime.PresenceFollow

/** Follows presence for the given ids while in composition and stops following on dispose. */
@Composable
fun TracksPresence(ids: List<String>) {
    val services = LocalAppServices.current
    val follow = remember(services) { PresenceFollow(services.presence) }
    // A changed ids list restarts the effect, which cancels the previous follow call.
    LaunchedEffect(follow, ids) { follow.follow(ids) }
    DisposableEffect(follow) {
        // onDispose cannot suspend, so stop() is launched on mainScope, which outlives this
        // composition.
        onDispose { services.mainScope.launch { follow.stop() } }
    }
}
