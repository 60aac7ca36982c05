/*
 * Shows the pause controls for a Hermes link, and reports whether the server offers agent
 * integrations at all. The notice reads the model's state flow only for its busy flag, which locks
 * the controls while a call runs. Pause and resume run as coroutines in the composition's scope,
 * which calls the model's suspending methods with the link's id.
 */
package life.lifeos.feature.settings.hermes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkOutboundPauseReason
import life.lifeos.core.contracts.HermesLinkState
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerLine
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.strings.StringKeys

@Composable
fun agentIntegrationsServed(): Boolean {
    // Collected with lifecycle awareness, so callers recompose whenever the server's advertised
    // feature set changes.
    val served by LocalAppServices.current.features.features.collectAsStateWithLifecycle()
    return ServerFeature.AgentIntegrations in served
}

/**
 * Pause controls of the viewer's link. While the outbound direction is paused it shows a warning
 * banner (token rejected by the peer, or paused with a resume action); otherwise an active link
 * gets a pause button, and any other link composes to nothing.
 */
@Composable
fun HermesPauseNotice(
    link: HermesLink,
    model: HermesModel,
) {
    val state by model.state.collectAsStateWithLifecycle()
    // This scope belongs to this composition, so a pause or resume still running is cancelled if
    // the notice leaves the screen.
    val scope = rememberCoroutineScope()
    when {
        // Comparing with true treats a null pause flag as not paused, so such a link falls through
        // to the Active check. This branch is checked first, so a paused link never gets the pause
        // button even when its state is Active.
        link.outboundPaused == true -> {
            val kind = mapOf("kind" to text(StringKeys.nativeAgentIntegrationsKindHermes))
            // A link paused because its token was rejected gets no resume action. Any other
            // reason, including a null reason, offers resume.
            if (link.outboundPauseReason == HermesLinkOutboundPauseReason.PeerUnauthorized) {
                Banner(
                    text = text(StringKeys.nativeAgentIntegrationsBannerTokenRejected, kind),
                    lines =
                        listOf(
                            BannerLine(
                                text = text(StringKeys.nativeAgentIntegrationsBannerTokenRejectedHint, kind),
                                testId = "hermes-token-rejected-hint",
                            ),
                        ),
                    tone = BannerTone.Warning,
                    testId = "hermes-token-rejected",
                )
            } else {
                Banner(
                    text = text(StringKeys.nativeAgentIntegrationsComposerPaused, mapOf("agent" to link.name)),
                    tone = BannerTone.Warning,
                    testId = "hermes-outbound-paused",
                    action =
                        BannerAction(
                            title = text(StringKeys.nativeAgentIntegrationsComposerResume),
                            testId = "hermes-resume",
                            busy = state.busy,
                            onClick = { scope.launch { model.resume(link.id) } },
                        ).inside(),
                )
            }
        }
        // The button is disabled while the model is busy, so repeated taps cannot launch
        // overlapping pause calls.
        link.state == HermesLinkState.Active ->
            LifeOSButton(
                title = text(StringKeys.nativeAgentIntegrationsAgentPause),
                kind = ButtonKind.Outline,
                testId = "hermes-pause",
                enabled = !state.busy,
                onClick = { scope.launch { model.pause(link.id) } },
                fullWidth = true,
            )
        else -> Unit
    }
}
