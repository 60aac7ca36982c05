/*
 * Renders the onboarding chat's consent step from an OnboardingChat.Decision and a decide
 * callback, where true means accept and false means decline. The choice list and the declined bar
 * each call the private ConsentFailure first, so any stored failure appears above their controls.
 * Both then offer controls that call decide, and both read decision.sending to lock or show busy
 * while a choice is in flight. The typing indicator takes no state.
 */
package life.lifeos.feature.conversation.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.AgentStatus
import life.lifeos.core.designsystem.AgentStatusLook
import life.lifeos.core.designsystem.AgentStatusState
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReplyChoiceList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * Consent surfaces for the onboarding conversation pane: the accept/decline choice list, the
 * declined bar (blocked notice plus give-consent button), and the typing indicator. A failed
 * decision renders as an inline error above the choice list or the declined bar.
 */
@Composable
internal fun OnboardingChoices(decision: OnboardingChat.Decision, decide: (Boolean) -> Unit) {
    // The label is resolved in the composable body, and the semantics block only captures the
    // resulting string.
    val label = text(StringKeys.onboardingConsentLabel)
    Column(
        modifier =
            Modifier
                .semantics { contentDescription = label }
                .testTag("onboarding-consent"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // This emits nothing when there is no failure, so in that case the column holds only the
        // choice list.
        ConsentFailure(decision)
        ReplyChoiceList(
            listOf(
                SuggestionItem(text(StringKeys.onboardingConsentAccept), "onboarding-consent-accept", null) { decide(true) },
                SuggestionItem(text(StringKeys.onboardingConsentDecline), "onboarding-consent-decline", null) { decide(false) },
            ),
            enabled = decision.sending == null,
        )
    }
}

@Composable
internal fun OnboardingDeclinedBar(
    decision: OnboardingChat.Decision,
    decide: (Boolean) -> Unit,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Palette.canvas)
                .padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // The failure sits above the banner, so the error from a failed give-consent attempt shows
        // in the same bar.
        ConsentFailure(decision)
        Banner(
            text = text(StringKeys.onboardingConsentBlocked),
            testId = "onboarding-consent-blocked",
            tone = BannerTone.Warning,
        )
        // This button can only accept, so decide(true) is the only way out of the declined state
        // here; busy reflects the same sending flag that disables the choice list.
        LifeOSButton(
            title = text(StringKeys.onboardingConsentGive),
            testId = "onboarding-consent-give",
            onClick = { decide(true) },
            busy = decision.sending != null,
            fullWidth = true,
        )
    }
}

@Composable
internal fun OnboardingTyping() {
    AgentStatus(
        AgentStatusLook(AgentStatusState.Thinking, AvatarContent.Lifeos),
        text(StringKeys.onboardingTyping),
        Modifier.testTag("onboarding-typing"),
    )
}

@Composable
private fun ConsentFailure(decision: OnboardingChat.Decision) {
    // A null failure returns early, so the function emits no UI at all.
    val failure = decision.failure ?: return
    InlineStatus(
        text = LocalLocalizer.current.message(failure),
        modifier = Modifier.testTag("onboarding-consent-error"),
        tone = InlineStatusTone.Error,
    )
}
