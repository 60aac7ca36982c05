/*
 * Shows an error banner for the current skill mutation failure, read from the model's state while
 * the lifecycle allows collection. Nothing is shown when there is no failure, or when any given
 * card already has a refusal. A check action is added only when the result is unconfirmed and a
 * receipt is available.
 */
package life.lifeos.feature.skills

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.NativeSkillProposal
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

@Composable
fun SkillMutationNotice(
    model: SkillMutationModel,
    cards: List<NativeSkillProposal> = emptyList(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // A null failure returns early, so the banner leaves composition once the failure clears.
    val current = state.failure ?: return
    // A refused card already shows its own error.
    if (cards.any { state.refusal(it.id) != null }) return
    val recovery = if (state.unconfirmed && model.receiptAvailable) BannerAction(
        title = text(StringKeys.nativeSkillsEditorCheckSaved),
        testId = "skills-mutation-check",
        busy = state.sending,
        onClick = remember<() -> Unit>(scope, model) { { scope.launch { model.check() } } },

    ) else null
    val localizer = LocalLocalizer.current
    Banner(
        text = localizer.message(current),
        testId = "skills-mutation-error",
        tone = BannerTone.Error,
        action = recovery,
    )
}
