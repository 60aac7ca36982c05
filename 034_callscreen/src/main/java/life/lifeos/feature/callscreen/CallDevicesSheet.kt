package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.callmedia.CallDevice
import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.callmedia.CallDeviceMenu
import life.lifeos.core.callmedia.CallDevices
import life.lifeos.core.designsystem.CallButtonItem
import life.lifeos.core.designsystem.CallButtonTone
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SheetControl
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The call bar's **Devices** control item.
 */
@Composable
fun devicesButton(testId: String): CallButtonItem = CallButtonItem(
    icon = IconName.SETTINGS,
    label = text(StringKeys.nativeCallDevices),
    tone = CallButtonTone.Default,
    testId = testId,
)

/**
 * The call-screen device-selection sheet. It lists the microphone, speaker and camera devices
 * the platform currently offers, one group per requested kind, each with a system-default row;
 * a pick is applied through [CallDevices.select]. The device list is refreshed when the sheet
 * is shown, and [CallDevices.menus] drives the groups live.
 *
 * @param kinds the device groups to render, in order. Defaults to all of [CallDeviceKind.entries].
 */
@Composable
fun CallDevicesSheet(
    devices: CallDevices,
    kinds: List<CallDeviceKind> = CallDeviceKind.entries,
    onDismiss: () -> Unit,
) {
    val menus by devices.menus.collectAsStateWithLifecycle()
    // Keyed on devices, so the refresh runs once each time the sheet enters composition and again
    // only if a different CallDevices is passed, not on recomposition.
    LaunchedEffect(devices) { devices.refresh() }
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(canvas = true, expanded = true),
        head = SheetHead(text(StringKeys.nativeCallDevices)),
    ) { _: SheetControl ->
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).testTag("call-devices-sheet")) {
            // Sections follow the order of kinds, not of menus. A kind with no matching menu still
            // gets a section, showing the "none" note. A repeated kind renders twice with
            // identical test tags.
            kinds.forEach { kind ->
                val menu = menus.firstOrNull { it.kind == kind }
                DeviceSection(kind, menu) { device -> devices.select(kind, device) }
            }
        }
    }
}

/** One device group: a section header over the device rows (the chosen one
 * carries a check). A missing, empty or non-selectable group shows a note instead. */
@Composable
private fun DeviceSection(
    kind: CallDeviceKind,
    menu: CallDeviceMenu?,
    onSelect: (CallDevice?) -> Unit,
) {
    // Enum name lowercased for test tags, e.g. Microphone gives "call-device-microphone-0".
    val key = kind.name.lowercase()
    SectionHeader(text(sectionTitle(kind)))
    when {
        // Checked before selectable, so an empty menu shows "none" even when it is not selectable.
        menu == null || menu.devices.isEmpty() ->
            Note(text(StringKeys.nativeCallDevicesNone), "call-device-$key-none")
        !menu.selectable ->
            Note(text(StringKeys.nativeCallDevicesSystemSettings), "call-device-$key-system")
        else -> {
            // A menu that is not live still lists its rows, with a deferred note above them.
            if (!menu.live) {
                Note(
                    text(StringKeys.nativeCallDevicesDeferred),
                    "call-device-$key-deferred",
                )
            }
            // A null selection means the system default, so this row is checked exactly when no
            // device is selected.
            DeviceRow(
                title = text(StringKeys.nativeCallDevicesSystemDefault),
                testId = "call-device-$key-default",
                current = menu.selected == null,
                onClick = { onSelect(null) },
            )
            // Test tags use the list position, so a device's tag shifts when devices before it are
            // added or removed. The chosen device is matched by equality with menu.selected.
            menu.devices.forEachIndexed { index, device ->
                DeviceRow(
                    title = device.name,
                    testId = "call-device-$key-$index",
                    current = device == menu.selected,
                    onClick = { onSelect(device) },
                )
            }
        }
    }
}

/** One selectable device row: the standard sheet menu row, marked selected in its
 * semantics and with a trailing check when chosen. */
@Composable
private fun DeviceRow(
    title: String,
    testId: String,
    current: Boolean,
    onClick: () -> Unit,
) {
    MenuRow(
        title = title,
        testId = testId,
        onClick = onClick,
        modifier = Modifier.semantics { this.selected = current },
    ) {
        if (current) {
            LifeOSIcon(name = IconName.CHECK, tint = Palette.accent)
        }
    }
}

/** A muted label note in the sheet's content inset. */
@Composable
private fun Note(message: String, testId: String) {
    LifeOSText(
        text = message,
        style = TextStyle.Label,
        color = Palette.inkMuted,
        modifier = Modifier
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
            .testTag(testId),
    )
}

/**
 * Exhaustive over the enum, so a new kind fails to compile until it gets a title here.
 */
private fun sectionTitle(kind: CallDeviceKind) = when (kind) {
    CallDeviceKind.Microphone -> StringKeys.conversationCallControlMicrophone
    CallDeviceKind.Speaker -> StringKeys.conversationCallControlSpeaker
    CallDeviceKind.Camera -> StringKeys.conversationCallControlCamera
}
