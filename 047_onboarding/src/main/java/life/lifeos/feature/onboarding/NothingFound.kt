/*
 * Shows the empty-result step of memory transfer: a heading with title and lead, then a full-width
 * paste-again button and an outline skip button, each wired to a caller callback.
 */
package life.lifeos.feature.onboarding

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.WelcomeHeading
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
fun NothingFound(pasteAgain: () -> Unit, skip: () -> Unit, skipping: Boolean) {
    WelcomeHeading(text(StringKeys.nativeOnboardingMemoryEmptyTitle), text(StringKeys.nativeOnboardingMemoryEmptyLead))
    // While skipping is true this button is disabled, so no new paste can start during a skip; the
    // skip button below only receives skipping as its busy flag.
    LifeOSButton(text(StringKeys.nativeOnboardingMemoryPasteAgain), "memory-transfer-paste-again", pasteAgain, fullWidth = true, enabled = !skipping)
    LifeOSButton(text(StringKeys.nativeOnboardingMemorySkipMemory), "memory-transfer-continue-without-memory", skip, kind = ButtonKind.Outline, busy = skipping, fullWidth = true)
}
