package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import life.lifeos.core.callmedia.CallPermissionGate
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.calls.CallCenter
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.AppServices

/**
 * The in-call surface: the feed picture full-bleed, a small corner tile, the auto-hiding
 * controls, and the minimize affordance.
 *
 * The audio-devices sheet opens from the controls' exits when the device has call devices.
 */
@Composable
fun ActiveCallView(call: ActiveCall, services: AppServices, permissions: CallPermissionGate) {
    val calls = services.calls
    val remote by services.callVideo.remote.collectAsStateWithLifecycle()

    // A remote track counts as present only while the shared remote feed is non-null.
    val remoteVideo = CallScreenPolicy.remoteVideo(call, CallScreenPolicy.hasRemoteTrack(call, remote != null))
    // Saved per call id, so an open sheet survives recreation but a new call starts with it
    // closed.
    var choosingDevices by rememberSaveable(call.callId) { mutableStateOf(false) }
    // Auto-hiding is suspended while the devices sheet is open, so the controls stay visible
    // behind it.
    val chrome = rememberCallChrome(CallScreenPolicy.hidesControls(call, remoteVideo) && !choosingDevices)
    // Whether the user swapped the frames by tapping the corner tile. Keyed to the call so a
    // later call starts unswapped.
    var swapped by rememberSaveable(call.callId) { mutableStateOf(false) }
    val stage = CallScreenPolicy.stage(call, remoteVideo, swapped)

    AutoDismiss(call, calls)

    // The devices exit only exists when there are call devices to choose from.
    val exits = CallExits(
        services.callDevices?.let { { choosingDevices = true } },
        openChat = {
            CallChat.open(calls::minimize, services.navigator, call.roomId)
        },
    )

    ActiveCallFrame(
        scene = ActiveCallScene(call, stage, chrome),
        slots = ActiveCallSlots(
            stage = {
                FeedPicture(
                    call, services,
                    FeedSpot(stage.feed, overlay = false, modifier = Modifier.fillMaxSize()),
                )
            },
            // The small corner tile only shows while the camera is on.
            corner = {
                if (call.camera) {
                    CornerPicture(call, services, stage) { swapped = !swapped }
                }
            },
            controls = {
                val notice = call.notice
                if (notice != null) CallNoticeBar(notice, calls)
                if (call.isOver()) EndedCallControls(call, services) else {
                    ActiveCallControls(call, calls, permissions, exits)
                }
            },
        ),
        minimize = { calls.minimize() },
    )
    // An ended call never shows the sheet, even if choosingDevices stayed true from before the
    // end.
    if (choosingDevices && !call.isOver()) {
        services.callDevices?.let { CallDevicesSheet(it, onDismiss = { choosingDevices = false }) }
    }
}

/**
 * Auto-dismisses an ended call after a short pause when there is no end text to show.
 * Keyed on the call and its end, so it runs once per end and no other call-state change
 * cancels it.
 */
@Composable
private fun AutoDismiss(call: ActiveCall, calls: CallCenter) {
    val localizer = LocalLocalizer.current
    val over = call.isOver()
    // The effect restarts only when the call or its ended state changes, so other updates never
    // cancel the pending dismiss. It also launches while the call is live, hence the isOver check
    // inside.
    LaunchedEffect(call.callId, over) {
        if (call.isOver() && CallText.end(CallText.endReason(call), localizer) == null) {
            delay(AUTO_DISMISS)
            calls.dismiss()
        }
    }
}

/**
 * A 1.2-second pause before an ended call with no end text is dismissed.
 */
private val AUTO_DISMISS = 1.2.toDuration(DurationUnit.SECONDS)
