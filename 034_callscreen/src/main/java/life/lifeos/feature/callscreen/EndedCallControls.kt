/*
 * Renders the controls shown once a call has ended: an optional button that opens the
 * app-permissions settings page, then a dismiss button. EndedCallControls works out from the
 * call's end reason whether settings are needed, fixes the test ids, and passes the logger and the
 * calls service's dismiss to EndedControls, which lays out the buttons. The settings button
 * appears only when the end reason calls for settings and the device reports that the permissions
 * page exists.
 */
package life.lifeos.feature.callscreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import life.lifeos.core.calls.ActiveCall
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.device.SettingsPage
import life.lifeos.core.featurekit.device.rememberSystemSettings
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

/**
 * Binds the stateless EndedControls to a live call and the app services; compact keeps its default
 * of false, so both buttons span the full width.
 */
@Composable
internal fun EndedCallControls(
    call:     ActiveCall,
    services: AppServices,
) {
    EndedControls(
        state = EndedControlState(
            needsSettings = CallText.needsSettings(CallText.endReason(call)),
            ids = EndedControlIds(
                settings = "call-open-settings",
                dismiss = "call-dismiss",
            ),
        ),
        logger = services.logger,
        dismiss = services.calls::dismiss,
    )
}

/**
 * Takes only plain state and callbacks, so it can be driven without an ActiveCall or AppServices.
 */
@Composable
internal fun EndedControls(
    state: EndedControlState,
    logger: Logger,
    dismiss: () -> Unit,
    compact: Boolean = false,
) {
    // Used both to check that the permissions page exists and to open it on click.
    val system = rememberSystemSettings()
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Both conditions must hold, so the button is never offered for a settings page the device
        // does not have.
        if (state.needsSettings && system.has(SettingsPage.AppPermissions)) {
            LifeOSButton(
                title = text(StringKeys.nativeCallsOpenSettings),
                onClick = {
                    if (!system.open(SettingsPage.AppPermissions)) {
                        // A refused settings page is only logged.
                        logger.warning(
                            name = "call_settings_unavailable",
                            fields = mapOf("reason" to "settings_page_refused"),
                        )
                    }
                },
                testId = state.ids.settings,
                kind = ButtonKind.Primary,
                fullWidth = !compact,
            )
        }
        // Always shown; in compact mode it switches from Secondary to Outline and neither button
        // fills the width.
        LifeOSButton(
            title = text(StringKeys.conversationCallDismiss),
            onClick = dismiss,
            kind = if (compact) ButtonKind.Outline else ButtonKind.Secondary,
            testId = state.ids.dismiss,
            fullWidth = !compact,
        )
    }
}
