/*
 * Builds the group call's bottom control bar and the confirmation and sheets its overflow items
 * open. GroupCallControls puts the microphone and camera controls, an optional More overflow and
 * leave into ControlBar. Overflow items only set flags on the shared GroupCallPrompts, and
 * GroupCallPromptViews reads those flags to show the matching dialog or sheet, clearing the flag
 * on dismiss or confirm. Both composables therefore need the same prompts instance for a menu
 * choice to show anything. Ending the call for everyone runs only from the confirmation dialog,
 * while leave acts at once.
 */
package life.lifeos.feature.callscreen.group

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.CallButtonItem
import life.lifeos.core.designsystem.CallButtonTone
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.groupcalls.GroupCall
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.callscreen.CallControl
import life.lifeos.feature.callscreen.CallDevicesSheet
import life.lifeos.feature.callscreen.ControlBar

/** Bottom control row, routed through the shared [ControlBar]: microphone and
 *  camera, the More overflow when it has items, and leave. */
@Composable
fun GroupCallControls(
    call: GroupCall,
    surface: GroupCallSurface,
    prompts: GroupCallPrompts,
) {
    val actions = surface.actions
    // Leave calls actions.leave directly with no confirmation, unlike end-for-all, which goes
    // through confirmingEnd.
    val leaveControl = CallControl(
        item = CallButtonItem(
            icon = IconName.PHONE_DOWN,
            label = text(StringKeys.conversationGroupCallLeave),
            tone = CallButtonTone.Danger,
            testId = "group-call-leave",
        ),
        onClick = actions::leave,
    )
    val moreControl = moreControl(moreItems(call, surface, prompts), prompts)
    // The bar order is fixed: microphone, camera, then More when present, then leave last. Labels
    // are shown only when the call media is not video.
    val controls = deviceControls(call, surface) + listOfNotNull(moreControl) + leaveControl
    ControlBar(
        controls = controls,
        labeled = call.media != CallMedia.Video,
    )
}

/** Sheets and the end-for-all confirmation, shown while their prompt is active. */
@Composable
fun GroupCallPromptViews(
    prompts: GroupCallPrompts,
    surface: GroupCallSurface,
) {
    // Confirm clears the flag before calling endForAll, so the dialog closes whatever endForAll
    // then does.
    if (prompts.confirmingEnd) {
        EndForAllConfirmation(
            onConfirm = {
                prompts.confirmingEnd = false
                surface.actions.endForAll()
            },
            onCancel = { prompts.confirmingEnd = false },
        )
    }
    if (prompts.choosingRoute) {
        // When surface.audio is null, no sheet is composed and choosingRoute stays set until
        // something else clears it.
        surface.audio?.let { audio ->
            GroupCallRouteSheet(
                audio = audio,
                onDismiss = { prompts.choosingRoute = false },
            )
        }
    }
    if (prompts.choosingDevices) {
        surface.devices?.let { devices ->
            CallDevicesSheet(
                devices = devices,
                onDismiss = { prompts.choosingDevices = false },
            )
        }
    }
}

/** The bounded live controls that stay in the bar. Microphone tone reflects the
 *  *local muted* state; the camera-off tile is highlighted only in a video call. */
@Composable
private fun deviceControls(call: GroupCall, surface: GroupCallSurface): List<CallControl> {
    val actions = surface.actions
    val controls = call.controls
    // The label names the action a tap performs. When the microphone is enabled it reads Mute with
    // the default tone; when it is disabled it reads Unmute with the selected tone.
    val microphoneButton = if (controls.microphoneEnabled) {
        CallButtonItem(IconName.MICROPHONE, text(StringKeys.conversationCallMute), CallButtonTone.Default, "group-call-mic")
    } else {
        CallButtonItem(IconName.MICROPHONE_OFF, text(StringKeys.conversationCallUnmute), CallButtonTone.Selected, "group-call-mic")
    }
    val cameraButton = if (controls.cameraEnabled) {
        CallButtonItem(IconName.VIDEO_CAMERA, text(StringKeys.conversationCallCameraOff), CallButtonTone.Default, "group-call-camera")
    } else {
        CallButtonItem(IconName.VIDEO_CAMERA_OFF, text(StringKeys.conversationCallCameraOn), cameraOffTone(call), "group-call-camera")
    }
    // The camera toggle is passed to surface.permissions.run together with the permissions that
    // GroupCallScreenPolicy reports for this call, rather than being called directly.
    val onCamera = {
        surface.permissions.run(
            GroupCallScreenPolicy.cameraPermissions(call),
            actions::toggleCamera,
        )
    }
    return listOf(
        CallControl(
            item = microphoneButton,
            caption = text(StringKeys.conversationCallControlMicrophone),
            onClick = actions::toggleMicrophone,
        ),
        CallControl(
            item = cameraButton,
            caption = text(StringKeys.conversationCallControlCamera),
            onClick = onCamera,
        ),
    )
}

/** Overflow items, present only when each behavior is reachable (policy-gated). */
@Composable
private fun moreItems(call: GroupCall, surface: GroupCallSurface, prompts: GroupCallPrompts): List<MoreItem> {
    val devices = text(StringKeys.nativeCallDevices)
    val switchCamera = text(StringKeys.conversationCallSwitchCamera)
    val routeTitle = audioRouteTitle(surface.audio)
    val endAll = text(StringKeys.conversationGroupCallEndForAll)
    // A devices sheet replaces the separate switch-camera and audio-route entries, while
    // end-for-all is appended last in either case. For example, with no devices, canSwitchCamera
    // true, a null route title and end-for-all not allowed, the list holds one item.
    return buildList {
        if (surface.devices != null) {
            add(MoreItem(devices, "group-call-devices", IconName.SETTINGS) { prompts.choosingDevices = true })
        } else {
            if (call.controls.canSwitchCamera) {
                add(MoreItem(switchCamera, "group-call-switch-camera", IconName.CAMERA_ROTATE, onClick = surface.actions::switchCamera))
            }
            // routeTitle comes from audioRouteTitle(surface.audio); a null title leaves the audio
            // route entry out.
            if (routeTitle != null) {
                add(MoreItem(routeTitle, "group-call-audio-route", IconName.SPEAKER) { prompts.choosingRoute = true })
            }
        }
        if (GroupCallScreenPolicy.canEndForAll(call)) {
            add(
                MoreItem(
                    endAll,
                    "group-call-end-all",
                    IconName.PHONE,
                    destructive = true,
                ) { prompts.confirmingEnd = true },
            )
        }
    }
}

/** The More anchor: present when there are items. */
@Composable
private fun moreControl(items: List<MoreItem>, prompts: GroupCallPrompts): CallControl? {
    // An empty list yields null, which listOfNotNull in GroupCallControls drops, leaving only
    // microphone, camera and leave.
    if (items.isEmpty()) return null
    val open = { prompts.moreOpen = true }
    val close = { prompts.moreOpen = false }
    val button = CallButtonItem(
        icon = IconName.MORE,
        label = text(StringKeys.conversationGroupCallMore),
        tone = CallButtonTone.Default,
        testId = "group-call-more",
    )
    // The menu's expanded state is read from prompts.moreOpen, so the anchor's onClick opens it
    // through the shared state. Each item closes the menu first and then runs its own action.
    val menu: @Composable () -> Unit = {
        ActionMenu(expanded = prompts.moreOpen, onDismiss = close) {
            items.forEach { item ->
                MenuItem(
                    text = MenuItemText(item.title, destructive = item.destructive),
                    testId = item.testId,
                    onClick = { close(); item.onClick() },
                    icon = item.icon,
                )
            }
        }
    }
    return CallControl(item = button, caption = null, menu = menu, onClick = open)
}

/**
 * In a video call the camera-off button is highlighted as Selected. In any other media it uses the
 * default tone, so an audio call does not mark its camera as off.
 */
private fun cameraOffTone(call: GroupCall): CallButtonTone =
    if (call.media == CallMedia.Video) CallButtonTone.Selected else CallButtonTone.Default

/**
 * The dialog only reports the choice through its callbacks; GroupCallPromptViews clears
 * confirmingEnd in both cases.
 */
@Composable
private fun EndForAllConfirmation(onConfirm: () -> Unit, onCancel: () -> Unit) {
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.nativeGroupCallEndConfirmTitle),
            message = text(StringKeys.nativeGroupCallEndConfirmMessage),
        ),
        confirm = DialogAction(
            title = text(StringKeys.conversationGroupCallEndForAll),
            testId = "group-call-end-all-confirm",
            onClick = onConfirm,
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "group-call-end-all-cancel",
            onClick = onCancel,
        ),
    )
}
