/*
 * Renders the Google connection step of the conversation boot from the model's state flow and
 * passes clicks back to the model. The state is collected with lifecycle awareness, and nothing is
 * drawn while the state says it is not shown. When shown, a connect button for the current step
 * appears, with an optional skip button, a "later" status, and then at most one failure or return
 * message chosen by GoogleOnboardingNotice.
 */
package life.lifeos.feature.conversation.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText

/**
 * Google connection inside the conversation boot: a connect button, an optional
 * skip button and status text. The model owns the state; the view renders it and
 * launches the browser flow on click.
 */
@Composable
fun GoogleOnboardingView(
    model: GoogleOnboardingModel,
    browser: ExternalBrowser = rememberExternalBrowser(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on the model, so load runs on first composition and again only when a different model
    // instance is passed. It is placed before the shows check, so loading happens even while the
    // view is hidden.
    LaunchedEffect(model) { model.load() }
    if (!state.shows) return

    Column(
        modifier = Modifier.padding(
            start = Spacing.step4,
            top = Spacing.step3,
            end = Spacing.step4,
            bottom = Spacing.step3,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With a null step, neither the connect button nor the nested skip button is drawn.
        state.step?.let { step ->
            LifeOSButton(
                text(step.label),
                "google-onboarding-connect",
                onClick = { scope.launch { model.start(browser) } },
                busy = state.busy,
            )
            if (state.offersSkip) {
                LifeOSButton(
                    text(StringKeys.nativeOnboardingSkip),
                    "google-onboarding-skip",
                    onClick = model::skip,
                    kind = ButtonKind.Text,
                    size = ButtonSize.Compact,
                )
            }
        }
        // This check is separate from the step check, so the "later" status can appear alongside
        // the buttons.
        if (state.onboarding == GoogleOnboarding.Later) {
            val localizer = LocalLocalizer.current
            InlineStatus(
                text = localizer.failureText("connector_runtime_unavailable"),
                modifier = Modifier.testTag("google-onboarding-later"),
            )
        }
        GoogleOnboardingNotice(state)
    }
}

@Composable
private fun GoogleOnboardingNotice(state: GoogleOnboardingState) {
    val failure = state.failure
    val returned = state.returned
    // A failure takes precedence over a return result. When both are null, no notice is drawn.
    when {
        failure != null -> InlineStatus(
            text = failure,
            modifier = Modifier.testTag("google-onboarding-failure"),
            tone = InlineStatusTone.Error,
        )
        returned != null -> {
            // Only Failed and Expired get the error tone; any other returned result is shown with
            // the normal status tone.
            val failed = returned == ConnectorResult.Failed ||
                returned == ConnectorResult.Expired
            InlineStatus(
                text = text(GoogleOnboarding.returnKey(returned)),
                modifier = Modifier.testTag("google-onboarding-return"),
                tone = if (failed) InlineStatusTone.Error else InlineStatusTone.Status,
            )
        }
    }
}
