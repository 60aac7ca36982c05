/*
 * Draws a setting artifact card from the model's phase flow and builds the frame the ready card
 * shows. SettingCardView starts one load per model when nothing is ready yet. It then switches
 * between loading, a failure with retry, the context's fallback and the ready SettingsCard. frame
 * turns a Ready phase into head, footer and notice. The owner supplies the head, and the face
 * picks the footer and the in-flight button. The localizer words the notice. Footer buttons call
 * model.decisions.decide, and tapping the card opens the owner's route when there is one.
 */
package life.lifeos.feature.settingartifact

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactSurface
import life.lifeos.core.contracts.SettingChoice
import life.lifeos.core.contracts.SettingState
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SettingsCard
import life.lifeos.core.designsystem.SettingsDecision
import life.lifeos.core.designsystem.SettingsFooter
import life.lifeos.core.designsystem.SettingsFrame
import life.lifeos.core.designsystem.SettingsHead
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** One setting card in a chat: loading, the failed read with a retry, the fallback, or the ready card. */
@Composable
fun SettingCardView(model: SettingCardModel, context: ArtifactCardContext) {
    // Collection follows the lifecycle, so the card stops reading the flow while it is not at
    // least started.
    val phase by model.phase.collectAsStateWithLifecycle()
    // Keyed on the model, so the effect runs once per model instance. The ready check skips a
    // reload when the model already holds a ready card.
    LaunchedEffect(model) { if (model.ready == null) model.load() }
    when (val shown = phase) {
        // Passes the shared lambda from SettingCardSlots, so the loading content is the same
        // instance on every recomposition.
        SettingPhase.Loading -> ArtifactSurface(content = SettingCardSlots.loadingStatus)
        is SettingPhase.Failed -> ArtifactSurface(Modifier.testTag("setting-failed")) {
            InlineStatus(LocalLocalizer.current.message(shown.error), tone = InlineStatusTone.Error)
            // Retry calls load again, which moves the phase back through loading.
            LifeOSButton(text(StringKeys.commonRetry), "setting-retry", model::load, kind = ButtonKind.Secondary, size = ButtonSize.Compact)
        }
        is SettingPhase.Fallback -> context.Fallback(shown.reason, shown.schemaVersion)
        is SettingPhase.Ready -> {
            // When the owner has no route, the card gets no click handler at all.
            val route = shown.owner.route(shown.card)
            SettingsCard(
                frame(shown, model, LocalLocalizer.current),
                Modifier.testTag("setting-card").then(if (route != null) Modifier.clickable { model.open(route) } else Modifier),
            ) {
                SettingLines(shown, model)
            }
        }
    }
}

/** The head the owner words, the footer the face allows, and the notice worded. */
internal fun frame(ready: SettingPhase.Ready, model: SettingCardModel, localizer: Localizer): SettingsFrame {
    val head = ready.owner.head(ready.card)
    val face = ready.face
    // Only a pending Decision carries a choice. Any other pending kind gives null, so no decision
    // button shows as in flight.
    val pending = (face.pending as? SettingPending.Decision)?.choice
    // Order matters: a card the face can decide gets the proposal footer before the Applied state
    // is checked.
    val footer = when {
        face.decides -> SettingsFooter.Proposal(
            apply = { model.decisions.decide(SettingChoice.Apply) },
            decline = { model.decisions.decide(SettingChoice.Decline) },
            pending = when (pending) {
                // Maps the contract choice to the design system's pending button. An Undo or no
                // decision marks neither proposal button.
                SettingChoice.Apply -> SettingsDecision.Apply
                SettingChoice.Decline -> SettingsDecision.Decline
                else -> null
            },
        )
        // Undo is offered only when the face allows it, and the footer shows pending only while an
        // Undo decision is in flight.
        face.view.state == SettingState.Applied -> SettingsFooter.Applied(
            undo = if (face.undoes) ({ model.decisions.decide(SettingChoice.Undo) }) else null,
            pending = pending == SettingChoice.Undo,
        )
        else -> SettingsFooter.None
    }
    // ChangedSince shows the generic conflict text, while a refusal is worded from its own error.
    val notice = when (val shown = ready.notice) {
        null -> null
        SettingNotice.ChangedSince -> localizer.text(StringKeys.errorConflict)
        is SettingNotice.Refused -> localizer.message(shown.error)
    }
    return SettingsFrame(SettingsHead(head.icon, head.title, head.place), footer, notice)
}
