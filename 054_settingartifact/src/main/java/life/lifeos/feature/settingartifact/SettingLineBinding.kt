/*
 * Turns each setting line spec into a design-system row or button and wires its callbacks to the
 * card model. Show picks the control by spec variant. Toggles, choices and actions call
 * model.decisions directly, while Field text stays in the shared drafts map until a Submit line
 * writes the changed keys in one edit. Controls get no handler when the face is not editable or
 * operable, and confirmable buttons hand their deferred work to ask together with the line tag.
 */
package life.lifeos.feature.settingartifact

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import life.lifeos.core.designsystem.SettingAction
import life.lifeos.core.designsystem.SettingButton
import life.lifeos.core.designsystem.SettingButtonLead
import life.lifeos.core.designsystem.SettingControl
import life.lifeos.core.designsystem.SettingLine
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingValue

internal class SettingLineBinding(
    private val phase: SettingPhase.Ready,
    private val model: SettingCardModel,
    private val drafts: SnapshotStateMap<String, String>,
    private val ask: (SettingConfirm, String, () -> Unit) -> Unit,
) {
    /**
     * Read once at construction, so every handler built by this binding follows the editable and
     * operable flags of this one Ready phase.
     */
    private val face = phase.face
    private val editable = face.editable

    /**
     * Option lines append the option so several options under one key get distinct tags; surface
     * s, key k, option a gives setting-s-k-a.
     */
    fun tag(spec: SettingLineSpec): String = when (spec) {
        is SettingLineSpec.Option -> "setting-${phase.owner.surface}-${spec.key}-${spec.option}"
        else -> "setting-${phase.owner.surface}-${spec.key}"
    }

    @Composable
    fun Show(
        spec: SettingLineSpec,
        previous: SettingLineSpec?,
    ) {
        // The gap appears only where a line follows a non-line spec; the first spec, with previous
        // null, gets none.
        if (spec.isLine() && previous != null && !previous.isLine()) {
            Spacer(Modifier.height(Spacing.step2))
        }
        val lead = leadAfter(previous)

        // Submit and Action stay visible while their own write or action is pending, even once the
        // face is no longer editable or operable, so their busy state can still show.
        when (spec) {
            is SettingLineSpec.Toggle -> SettingLine(
                text = spec.text,
                control = SettingControl.Switch(
                    on = spec.on,
                    change = writes(remember(spec) { { on: Boolean -> mapOf(spec.key to settingValue(on)) } }),
                ),
                testId = tag(spec),
            )
            is SettingLineSpec.Option -> SettingLine(
                text = spec.text,
                control = SettingControl.Choice(
                    selected = spec.selected,
                    select = choose(spec),
                ),
                testId = tag(spec),
            )
            is SettingLineSpec.Shown -> SettingLine(
                text = spec.text,
                control = SettingControl.Value(
                    value = spec.value,
                    open = opens(spec),
                ),
                testId = tag(spec),
            )
            is SettingLineSpec.Field -> SettingLine(
                text = spec.text,
                control = SettingControl.Input(
                    value = drafts[spec.key] ?: spec.value,
                    change = if (editable) remember(this, spec) { { next: String -> drafts[spec.key] = next } } else null,
                    secret = spec.secret,
                ),
                testId = tag(spec),
            )
            is SettingLineSpec.Submit ->
                if (editable || face.pending == SettingPending.Write) Submit(spec, lead)
            is SettingLineSpec.Action ->
                if (face.operable || face.pending == SettingPending.Action(spec.key)) Act(spec, lead)
        }
    }

    @Composable
    private fun Submit(
        spec: SettingLineSpec.Submit,
        lead: SettingButtonLead,
    ) {
        // Only fields with a draft count as changed, and with none the button is disabled; fields
        // a, b, c with drafts for a and c give changed [a, c].
        val changed = spec.fields.filter(drafts::containsKey)
        SettingButton(
            action = SettingAction(
                title = spec.title,
                testId = tag(spec),
                kind = spec.kind.button,
                enabled = changed.isNotEmpty(),
                perform = remember(changed, this, spec) {
                    {
                        // Drafts are read when the button is pressed, so the latest text for each
                        // changed key goes out in a single edit.
                        val values = changed.associateWith { key -> settingValue(drafts.getValue(key)) }
                        val write = { model.decisions.edit(values) }
                        val confirm = spec.confirm
                        // With a confirm, the edit runs only if ask invokes write; otherwise it
                        // runs at once.
                        if (confirm != null) ask(confirm, tag(spec), write) else write()
                    }
                },
            ),
            busy = face.pending == SettingPending.Write,
            lead = lead,
        )
    }

    @Composable
    private fun Act(
        spec: SettingLineSpec.Action,
        lead: SettingButtonLead,
    ) {
        SettingButton(
            action = SettingAction(
                title = spec.title,
                testId = tag(spec),
                kind = spec.kind.button,
                icon = spec.icon,
                perform = remember(this, spec) {
                    {
                        // spec.key both names the action to perform and matches the pending state
                        // that marks this button busy.
                        val run = { model.decisions.perform(spec.key) }
                        val confirm = spec.confirm
                        if (confirm != null) ask(confirm, tag(spec), run) else run()
                    }
                },
            ),
            busy = face.pending == SettingPending.Action(spec.key),
            lead = lead,
        )
    }

    /**
     * Returns null when not editable, leaving the control without a handler; otherwise each value
     * is mapped to key/JSON pairs and sent as one edit.
     */
    private fun <T : Any> writes(pairs: (T) -> Map<String, JsonElement>): ((T) -> Unit)? {
        if (!editable) return null
        return { value -> model.decisions.edit(pairs(value)) }
    }

    /**
     * A route wins over an action, the action is offered only when the face is operable, and with
     * neither the value has no open handler.
     */
    private fun opens(spec: SettingLineSpec.Shown): (() -> Unit)? =
        spec.route?.let { route -> { model.open(route) } }
            ?: spec.action?.takeIf { face.operable }?.let { action -> { model.decisions.perform(action) } }

    private fun choose(spec: SettingLineSpec.Option): (() -> Unit)? {
        // An already selected option gets no handler, so re-selecting sends nothing; a spec
        // without a value writes JsonNull for its key.
        if (!editable || spec.selected) return null
        return { model.decisions.edit(mapOf(spec.key to (spec.value ?: JsonNull))) }
    }

}
