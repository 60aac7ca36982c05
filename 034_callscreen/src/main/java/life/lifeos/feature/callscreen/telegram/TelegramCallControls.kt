/*
 * Builds the control row for a live Telegram call and the banner for camera notices. ActiveButtons
 * adds controls in a fixed order (microphone, sound, camera, optional minimise, hang-up) and
 * passes them to ControlBar. Two remembered flags decide whether the audio route sheet or the
 * device sheet is drawn below the bar. The sound choice decides both which sound button appears
 * and which sheet it can open. CameraNotice wraps a notice in a NoticeBar with an eight-second
 * lifetime, and its tap may open the app permission settings before dismissing the notice.
 */
package life.lifeos.feature.callscreen.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.designsystem.CallButtonItem
import life.lifeos.core.designsystem.CallButtonTone
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.SettingsPage
import life.lifeos.core.featurekit.device.rememberSystemSettings
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegramcalls.TelegramCallCameraNotice
import life.lifeos.feature.callscreen.CallControl
import life.lifeos.feature.callscreen.ControlBar
import life.lifeos.feature.callscreen.CallDevicesSheet
import life.lifeos.feature.callscreen.NoticeBar
import life.lifeos.feature.callscreen.NoticeLine
import life.lifeos.feature.callscreen.cameraToggleControl
import life.lifeos.feature.callscreen.devicesButton
import life.lifeos.feature.callscreen.switchCameraControl
import life.lifeos.feature.callscreen.group.AudioRouteIds
import life.lifeos.feature.callscreen.group.GroupCallRouteSheet
import life.lifeos.feature.callscreen.group.audioRouteControl

/**
 * Only microphone and speaker devices are offered in the device sheet this file opens.
 */
private val VOICE_KINDS = listOf(CallDeviceKind.Microphone, CallDeviceKind.Speaker)

/**
 * Given to every camera NoticeLine built in CameraNotice.
 */
private val NOTICE_LIFETIME = 8.toDuration(DurationUnit.SECONDS)

/** Microphone, sound, camera, minimise and hang-up buttons for a live call, plus the route and device sheets. */
@Composable
internal fun ActiveButtons(facts: TelegramCallFacts, actions: TelegramCallActions, videoMode: Boolean) {
    // These flags are kept across recompositions. The sound control's callbacks set them to true,
    // and each sheet's onDismiss sets them back to false.
    var choosingRoute by remember { mutableStateOf(false) }
    var choosingDevices by remember { mutableStateOf(false) }
    val sound = SoundChoice(facts.audio, facts.devices)
    val end = CallButtonItem(IconName.PHONE_DOWN, text(StringKeys.conversationCallEnd), CallButtonTone.Danger, "telegram-call-end")
    val minimize = CallButtonItem(IconName.MINIMIZE, text(StringKeys.conversationCallMinimize), CallButtonTone.Default, "telegram-call-minimize")
    // Minimise is offered only outside video mode.
    ControlBar(
        buildList {
            add(microphoneControl(facts.muted, actions))
            // Which callback this control gets depends on sound.devices: when it is non-null, only
            // chooseDevices can fire; otherwise only chooseRoute can.
            addAll(soundControl(sound, chooseRoute = { choosingRoute = true }, chooseDevices = { choosingDevices = true }))
            addAll(
                cameraControls(
                    video = facts.video,
                    camera = actions.camera,
                    choosesDevices = facts.devices != null,
                ),
            )
            if (!videoMode) {
                add(CallControl(minimize, actions.minimize))
            }
            add(CallControl(end, actions.hangup))
        },
        labeled = !videoMode,
    )
    if (choosingRoute) {
        // When audio is null, no sheet is drawn even though the flag is set.
        sound.audio?.let { audio ->
            GroupCallRouteSheet(audio, AudioRouteIds.Telegram, onDismiss = { choosingRoute = false })
        }
    }
    if (choosingDevices) {
        sound.devices?.let { devices ->
            CallDevicesSheet(
                devices = devices,
                kinds = VOICE_KINDS,
                onDismiss = { choosingDevices = false },
            )
        }
    }
}

/** Shows the camera notice; tapping a denial opens the app's permission settings, then the notice is dismissed. */
@Composable
internal fun CameraNotice(notice: TelegramCallCameraNotice, camera: TelegramCameraActions, logger: Logger) {
    val system = rememberSystemSettings()
    val line = NoticeLine(
        text(TelegramCallVideoPolicy.notice(notice)),
        "telegram-call-notice",
        NOTICE_LIFETIME,
    )
    NoticeBar(line) {
        // Because && short-circuits, system.open runs only for a Denied notice on a device that
        // has the permissions page. A false return from open is logged as a warning.
        if (notice == TelegramCallCameraNotice.Denied && system.has(SettingsPage.AppPermissions) &&
            !system.open(SettingsPage.AppPermissions)
        ) {
            logger.warning("call_settings_unavailable", mapOf("reason" to "settings_page_refused"))
        }
        // This runs on every tap, whatever the settings branch did.
        camera.dismissNotice()
    }
}

@Composable
private fun microphoneControl(muted: Boolean, actions: TelegramCallActions): CallControl {
    // The label names what a tap will do. When muted is true, the button reads Unmute and uses the
    // Selected tone.
    val item = if (muted) {
        CallButtonItem(IconName.MICROPHONE_OFF, text(StringKeys.conversationCallUnmute), CallButtonTone.Selected, "telegram-call-mic")
    } else {
        CallButtonItem(IconName.MICROPHONE, text(StringKeys.conversationCallMute), CallButtonTone.Default, "telegram-call-mic")
    }
    // The current muted value is passed on, and toggleMute decides the new state from it. For
    // example, a tap while muted calls toggleMute(true).
    return CallControl(item, text(StringKeys.conversationCallControlMicrophone), onClick = { actions.toggleMute(muted) })
}

// The switch-camera button shows only while the camera is on and no device picker is offered.
@Composable
private fun cameraControls(video: TelegramCallVideo?, camera: TelegramCameraActions, choosesDevices: Boolean): List<CallControl> {
    // When there is no video or no camera state, no camera buttons are shown at all.
    val cameraState = video?.camera ?: return emptyList()
    val toggle = cameraToggleControl(tag = "telegram-call-camera", on = cameraState.on, onClick = { camera.toggle(cameraState.on) })
    val `switch` = switchCameraControl(tag = "telegram-call-switch-camera", onClick = camera.switch)
    // For on = true and choosesDevices = false, the result is [toggle, switch]. For on = false, or
    // when devices are offered, it is just [toggle].
    return listOf(toggle, if (cameraState.on && !choosesDevices) `switch` else null).filterNotNull()
}

/** A devices button when the call offers a device choice, otherwise the audio route control. */
@Composable
private fun soundControl(sound: SoundChoice, chooseRoute: () -> Unit, chooseDevices: () -> Unit): List<CallControl> =
    if (sound.devices != null) {
        // This button only opens the device sheet, through chooseDevices.
        listOf(CallControl(devicesButton("telegram-call-devices"), chooseDevices))
    } else {
        audioRouteControl(sound.audio, AudioRouteIds.Telegram, chooseRoute)
    }
