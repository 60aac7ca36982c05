/*
 * Renders the sign-in provider section. ProviderButtons checks which methods AuthMethods enables
 * and draws a ProviderDoorButton for each enabled provider. Each click asks model.providers to
 * start that provider's flow, handing it a callback that opens a URI in the external browser.
 * ProviderDoorButton maps a ProviderDoor onto the design-system ProviderButton and takes its busy
 * and enabled flags from LoginState.
 */
package life.lifeos.feature.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.net.URI
import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.contracts.OAuthProvider
import life.lifeos.core.designsystem.LabeledDivider
import life.lifeos.core.designsystem.ProviderButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.strings.StringKeys

/**
 * The federated-provider buttons, the inline legal consent and the divider
 * above the e-mail form. A button is shown only for an enabled method and is
 * disabled while the login is busy. Provider redirects and consent links are
 * opened in the external browser.
 */
@Composable
internal fun ProviderButtons(model: LoginModel, state: LoginState, methods: AuthMethods) {
    val browser = rememberExternalBrowser()
    // Keyed on the browser, so recompositions reuse one opener lambda until the browser instance
    // changes.
    val open = remember(browser) { { url: URI -> browser.open(url.toString()) } }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        horizontalAlignment = Alignment.Start,
    ) {
        // The inner group is emitted only when at least one provider is enabled, so no empty
        // spaced column is laid out.
        if (methods.google || methods.apple) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Spacing.step3),
                horizontalAlignment = Alignment.Start,
            ) {
                if (methods.google) {
                    ProviderDoorButton(ProviderDoor.Google, state) { model.providers.start(OAuthProvider.Google, open) }
                }
                if (methods.apple) {
                    ProviderDoorButton(ProviderDoor.Apple, state) { model.providers.start(OAuthProvider.Apple, open) }
                }
            }
        }
        // Consent links arrive as strings, so this opener skips the URI conversion.
        val onConsent: (String) -> Unit = remember(browser) { { url: String -> browser.open(url) } }
        LegalConsent(model, state, onConsent)
        // Shown only between providers and the form; e.g. Google enabled with emailForm off draws
        // no divider.
        if (methods.emailForm && (methods.google || methods.apple)) {
            LabeledDivider(text(StringKeys.authOauthDivider))
        }
    }
}

@Composable
private fun ProviderDoorButton(door: ProviderDoor, state: LoginState, onClick: () -> Unit) {
    // Only the button matching state.providerBusy shows as busy, but every button is disabled
    // while state.busy holds.
    ProviderButton(
        kind = door.mark,
        title = text(door.titleKey),
        testId = door.testId,
        onClick = onClick,
        busy = state.providerBusy == door.provider,
        enabled = !state.busy,
    )
}
