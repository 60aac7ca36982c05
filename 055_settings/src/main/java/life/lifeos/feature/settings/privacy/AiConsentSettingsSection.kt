package life.lifeos.feature.settings.privacy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.consent.AiConsent
import life.lifeos.core.featurekit.consent.aiConsentText
import life.lifeos.core.strings.StringKeys

/**
 * The Settings "AI processing consent" section.
 *
 * Refreshes the consent state when shown, displays the current state as the toggle's hint,
 * requests consent when switched on and revokes it when switched off.
 */
@Composable
public fun AiConsentSettingsSection(
    consent: AiConsent,
) {
    val state by consent.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on consent, so refresh runs once when the section enters composition and again only if
    // a different consent is passed; state changes do not re-run it.
    LaunchedEffect(consent) { consent.refresh() }

    CardGroup(
        title = text(StringKeys.settingsAiConsentGroup),
    ) {
        // Keyed only on scope and consent so the callback stays stable while the state changes.
        val onToggle: (Boolean) -> Unit = remember(scope, consent) {
            { on: Boolean ->
                if (on) scope.launch { consent.ensure() } else consent.revoke()
            }
        }
        // The switch shows state.granted rather than the tapped value, so switching on stays off
        // until ensure reports consent granted.
        ToggleRow(
            title = text(StringKeys.settingsAiConsentToggle),
            checked = state.granted,
            onCheckedChange = onToggle,
            testId = "settings-ai-consent",
            subtitle = aiConsentText(state),
            writes = true,
        )
    }
}
