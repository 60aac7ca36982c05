/*
 * Turns the group call state flow into screen behaviour: on each recomposition,
 * GroupCallScreenPolicy decides from the current call how back is handled, whether the screen
 * stays on, and whether the call is shown full screen, minimized or returned to chat. All user
 * actions go through one CenterGroupCallActions object. A call that returns to chat gets a toast
 * and is then dismissed by ClosedCallReturn. The two overlays take their visibility from the live
 * call but draw their content from the retained value.
 */
package life.lifeos.feature.callscreen.group

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.callmedia.rememberCallPermissionGate
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.feature.callscreen.BackAction
import life.lifeos.feature.callscreen.GroupCallService
import life.lifeos.feature.callscreen.KeepScreenOn
import life.lifeos.feature.callscreen.retained
import life.lifeos.feature.callscreen.swallowTouches

/// Slides the active group call over the chat and applies the call screen
/// policy for back handling, the call service, keep-screen-on, and the
/// call-closed return. The overlay only presents state.
@Composable
fun GroupCallOverlay(services: AppServices) {
    val center = services.groupCalls.center
    val call by services.groupCalls.call.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on center and scope, so the same actions object survives recompositions and a new one
    // is built only when either key changes.
    val actions = remember(center, scope) { CenterGroupCallActions(center, scope) }
    val logger = services.logger.child("group-calls")
    // Keyed only on services. It is null when media or its videoTracks is null, and then the
    // surface gets no video.
    val liveKitVideo = remember(services) {
        services.groupCalls.media?.videoTracks?.let { liveKitVideo(it) }
    }
    val permissionGate = rememberCallPermissionGate(logger)
    // The surface is not remembered, so it is rebuilt on every recomposition.
    val surface = GroupCallSurface(
        actions = actions,
        permissions = permissionGate,
        video = liveKitVideo,
        audio = services.groupCalls.media?.audio,
        logger = logger,
        devices = services.callDevices,
    )
    GroupCallService(services = services)
    GroupCallBackHandler(
        action = GroupCallScreenPolicy.backAction(call),
        actions = actions,
    )
    KeepScreenOn(enabled = GroupCallScreenPolicy.keepsScreenOn(call))
    ClosedCallReturn(call = call, toasts = services.toasts, actions = actions)
    // A call that returns to chat becomes null here, so it is never handed to retained for
    // presenting; ClosedCallReturn handles it instead.
    val presentedCall = call?.takeUnless(GroupCallScreenPolicy::returnsToChat)
    val retainedForExit = retained(presentedCall)
    // Both overlays share zIndex 10 and the same motion. The offset lambda returns the full
    // height, so content slides in from below the bottom edge and leaves the same way.
    AnimatedVisibility(
        visible = GroupCallScreenPolicy.coversScreen(call),
        modifier = Modifier.zIndex(10f),
        enter = slideInVertically(Motion.ease()) { it } + fadeIn(Motion.ease()),
        exit = slideOutVertically(Motion.ease()) { it } + fadeOut(Motion.ease()),
    ) {
        retainedForExit?.let {
            Box(modifier = Modifier.fillMaxSize().swallowTouches()) {
                GroupCallView(call = it, surface = surface)
            }
        }
    }
    AnimatedVisibility(
        visible = GroupCallScreenPolicy.showsMinimized(call),
        modifier = Modifier.zIndex(10f),
        enter = slideInVertically(Motion.ease()) { it } + fadeIn(Motion.ease()),
        exit = slideOutVertically(Motion.ease()) { it } + fadeOut(Motion.ease()),
    ) {
        retainedForExit?.let { GroupCallMinimizedBar(call = it, actions = actions) }
    }
}

@Composable
internal fun ClosedCallReturn(
    call: GroupCall?,
    toasts: ToastCenter,
    actions: GroupCallActions,
) {
    // Returns without adding any effect unless the call is non-null and returnsToChat holds.
    val closed = call?.takeIf(GroupCallScreenPolicy::returnsToChat) ?: return
    val localizer = LocalLocalizer.current
    // Keyed on the closed call, so the toast and dismiss run once for each distinct closed value
    // rather than on every recomposition. Dismiss is called only after show returns.
    LaunchedEffect(closed) {
        toasts.show(
            GroupCallText.stage(closed, localizer),
            icon = IconName.PHONE,
        )
        actions.dismiss()
    }
}

@Composable
private fun GroupCallBackHandler(
    action: BackAction,
    actions: GroupCallActions,
) {
    // Back is intercepted only for Minimize or Dismiss; with None the handler is disabled.
    BackHandler(enabled = action != BackAction.None) {
        when (action) {
            BackAction.Minimize -> actions.minimize()
            BackAction.Dismiss -> actions.dismiss()
            BackAction.None -> Unit
        }
    }
}
