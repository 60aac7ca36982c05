/*
 * Builds the legal consent checkbox from four label parts that alternate text and links. Each link
 * calls open with its page address, and checking the box goes to the model's acceptLegal.
 */
package life.lifeos.feature.login

import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.CheckboxDemand
import life.lifeos.core.designsystem.CheckboxLabelPart
import life.lifeos.core.designsystem.CheckboxState
import life.lifeos.core.designsystem.LifeOSCheckbox
import life.lifeos.core.designsystem.LinkedCheckboxTarget
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.LegalStrings
import life.lifeos.core.strings.StringKeys

/**
 * The "I agree to the <Terms of Use> and <Privacy Policy>" consent. The links
 * are interactive inside the label and open the legal pages.
 */
@Composable
internal fun LegalConsent(model: LoginModel, state: LoginState, open: (String) -> Unit) {
    val parts = listOf(
        CheckboxLabelPart.Text(text(LegalStrings.consentPrefix)),
        CheckboxLabelPart.Link(text(LegalStrings.consentTerms), "login-legal-terms") { open("https://app.example/terms/") },
        CheckboxLabelPart.Text(text(StringKeys.authLoginLegalConjunction)),
        CheckboxLabelPart.Link(text(StringKeys.authLoginLegalPrivacy), "login-legal-privacy") { open("https://app.example/privacy/") },
    )
    // The required-consent message is attached only once the state demands it, together with
    // legalNudges.
    val demand = if (state.legalDemanded) CheckboxDemand(text(LegalStrings.consentRequired), state.legalNudges) else null
    // Disabled while the login is busy, so consent cannot change during a request.
    LifeOSCheckbox(
        target = LinkedCheckboxTarget(parts, "login-legal-consent", model::acceptLegal),
        state = CheckboxState(checked = state.legalAccepted, enabled = !state.busy, demand = demand),
    )
}
