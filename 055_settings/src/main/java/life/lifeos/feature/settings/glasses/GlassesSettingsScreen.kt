/*
 * Builds the glasses settings page from a GlassesSettingsModel taken from LocalAppServices. The
 * top-level screen hands one model to three private sections: a status card with any failure
 * message, an access area with camera, display and simulate controls, and a connect or disconnect
 * button. Each section collects the model's flows itself with collectAsStateWithLifecycle, so each
 * recomposes on its own and stops collecting when the lifecycle falls below started. Suspend calls
 * on the model run in a coroutine scope that the launching section remembers, and that scope is
 * cancelled when the section leaves composition.
 */
package life.lifeos.feature.settings.glasses

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.glasses.GlassesTexts
import life.lifeos.core.glasses.GlassesCameraAccess
import life.lifeos.core.glasses.GlassesRegistration
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.LinkRowContent
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsLinkRow
import life.lifeos.feature.settings.support.SettingsScreenFrame

/**
 * Settings → Glasses: connect / disconnect the glasses, see basic status and
 * battery, request camera access, toggle display mirroring and, where
 * supported, the simulate control.
 *
 * The [GlassesSettingsModel] is built from the app's glasses link; when no
 * link is available only a warning is shown.
 */
@Composable
fun GlassesSettingsScreen() {
    val services = LocalAppServices.current
    // The model is rebuilt only when the glasses link changes, because mirror and logger are not
    // remember keys. A null link gives a null model, which selects the warning branch below.
    val model =
        remember(services.glasses) {
            services.glasses?.let {
                GlassesSettingsModel(
                    link = it,
                    mirror = services.glassesMirror,
                    logger = services.logger.child("glasses-settings"),
                )
            }
        }

    SettingsScreenFrame("settings-glasses") {
        ScreenHeader(text(StringKeys.nativeGlassesSettingsTitle))
        ScrollingForm(Modifier.weight(1f)) {
            InfoNote(text(StringKeys.nativeGlassesSettingsIntro))
            if (model == null) {
                InlineStatus(
                    text(StringKeys.nativeGlassesErrorUnavailable),
                    tone = InlineStatusTone.Warning,
                )
            } else {
                GlassesStatusSection(model)
                GlassesAccessSection(model)
                GlassesConnectButton(model)
            }
        }
    }
}

@Composable
private fun GlassesStatusSection(model: GlassesSettingsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val failure by model.failure.collectAsStateWithLifecycle()
    val status = text(GlassesTexts.status(state.status))
    // Battery is shown only while connected. A device that still reports a battery level while
    // disconnected shows the status text alone. Connected with battery 80 gives the status, a
    // middle dot, then the battery string formatted with percent = 80.
    val battery = state.device?.battery?.takeIf { state.connected }
    val subtitle =
        if (battery == null) {
            status
        } else {
            "$status · " + text(StringKeys.nativeGlassesDeviceBattery, mapOf("percent" to battery))
        }
    CardGroup {
        ListRow(
            onClick = null,
            title = state.device?.name ?: text(StringKeys.nativeGlassesSettingsTitle),
            testId = "settings-glasses-status",
            sub = subtitle,
            leading = RowLeading.Icon(IconName.EYE),
        )
    }
    // The failure line appears only while the model holds a non-null token. It sits outside the
    // card, so it shows under the status row.
    failure?.let { token ->
        InlineStatus(
            text(GlassesTexts.failure(token)),
            modifier = Modifier.testTag("settings-glasses-failure"),
            tone = InlineStatusTone.Error,
        )
    }
}

@Composable
private fun GlassesAccessSection(model: GlassesSettingsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    if (state.connected) {
        CardGroup {
            // Because this when is used as an expression it must cover every GlassesCameraAccess
            // value, so adding a value fails compilation until it is mapped here.
            val access =
                when (state.cameraAccess) {
                    GlassesCameraAccess.Granted -> StringKeys.nativeGlassesCameraGranted
                    GlassesCameraAccess.Denied -> StringKeys.nativeGlassesCameraNotGranted
                    GlassesCameraAccess.Unknown -> StringKeys.nativeGlassesCameraRequest
                }
            SettingsLinkRow(
                LinkRowContent(
                    icon = IconName.CAMERA,
                    title = text(StringKeys.nativeGlassesCameraTitle),
                    subtitle = text(access),
                ),
                testId = "settings-glasses-camera",
            ) {
                // The delegated state is read at click time. Tapping the row once access is
                // Granted does nothing, and any other value launches requestCamera.
                if (state.cameraAccess != GlassesCameraAccess.Granted) {
                    scope.launch { model.requestCamera() }
                }
            }
            val mirror = model.mirror
            // The display toggle needs both a mirror service and a device that reports a display.
            // A null device or null hasDisplay counts as no display.
            if (mirror != null && state.device?.hasDisplay == true) {
                val shown by mirror.enabled.collectAsStateWithLifecycle()
                ToggleRow(
                    title = text(StringKeys.nativeGlassesDisplayToggle),
                    checked = shown,
                    onCheckedChange = mirror::setEnabled,
                    testId = "settings-glasses-display",
                    subtitle = text(StringKeys.nativeGlassesDisplayHint),
                )
            }
        }
    }
    // The developer-mode note is shown whether or not the glasses are connected.
    InfoNote(
        text(StringKeys.nativeGlassesDeveloperModeTitle) + "\n" + text(StringKeys.nativeGlassesDeveloperModeHint),
    )
    // Unlike the camera and display rows, the simulate card does not depend on the connection
    // state.
    if (model.canSimulate) {
        val simulated by model.simulated.collectAsStateWithLifecycle()
        CardGroup {
            ToggleRow(
                title = text(StringKeys.nativeGlassesMockTitle),
                checked = simulated,
                onCheckedChange = { enabled -> scope.launch { model.simulate(enabled) } },
                testId = "settings-glasses-mock",
                subtitle = text(StringKeys.nativeGlassesMockHint),
            )
        }
    }
}

@Composable
private fun GlassesConnectButton(model: GlassesSettingsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val busy by model.busy.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // connected is captured at composition, so the click handler acts on the state the button was
    // drawn with. For example, a button drawn as Disconnect calls disconnect even if the state
    // changed before the click.
    val connected = state.connected
    // The button is disabled only while registration is Registering. In every other registration
    // state it stays enabled and shows busy while the model reports work in progress.
    LifeOSButton(
        title = text(if (connected) StringKeys.nativeGlassesActionDisconnect else StringKeys.nativeGlassesActionConnect),
        testId = if (connected) "settings-glasses-disconnect" else "settings-glasses-connect",
        onClick = {
            scope.launch { if (connected) model.disconnect() else model.connect() }
        },
        kind = if (connected) ButtonKind.Secondary else ButtonKind.Primary,
        busy = busy,
        fullWidth = true,
        enabled = state.registration != GlassesRegistration.Registering,
    )
}
