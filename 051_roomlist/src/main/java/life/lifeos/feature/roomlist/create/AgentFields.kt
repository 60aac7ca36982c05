/*
 * Renders the name field, the profession chips and, when no profession is set, the prompt editor,
 * all from one CreateAgentModel and AgentDraft. Values are read from the draft, while edits and
 * chip taps go to model methods.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.FlowLayout
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.messageKey
import life.lifeos.core.strings.StringKeys

/**
 * The agent identity fields: the name, the profession chips and, while no
 * profession is picked, an editor for the agent's own prompt.
 */
@Composable
internal fun AgentFields(
    model: CreateAgentModel,
    draft: AgentDraft,
) {
    // Resolved once here, so the semantics block below only assigns the string.
    val groupLabel = text(StringKeys.agentsCreateProfessionsLabel)

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        LabeledField(label = text(StringKeys.agentsCreateNameLabel)) {
            LifeOSTextField(
                placeholder = text(StringKeys.agentsCreateNamePlaceholder),
                text = draft.name,
                onTextChange = model::updateName,
                testId = "agent-name",
                accessories = FieldAccessories(clearable = true),
            )
        }

        FlowLayout(
            modifier =
                Modifier.semantics {
                    // Accessibility services announce the chip group with the professions label,
                    // since the flow layout shows no heading of its own.
                    contentDescription = groupLabel
                },
        ) {
            // Adds one chip per enum entry, in declaration order. Selection comes from
            // model.isPicked, not from draft.profession. Each test id appends the entry's rawValue
            // to "agent-name-hint-".
            AgentProfession.entries.forEach { profession ->
                Chip(
                    title = text(profession.title),
                    selected = model.isPicked(profession),
                    testId = "agent-name-hint-" + profession.rawValue,
                    onClick = { model.pick(profession) },
                )
            }
        }

        // The prompt editor is composed only while draft.profession is null.
        if (draft.profession == null) AgentPromptField(model, draft)
    }
}

@Composable
private fun AgentPromptField(
    model: CreateAgentModel,
    draft: AgentDraft,
) {
    // One string serves as both the label and the editor's placeholder.
    val label = text(StringKeys.nativeCreateAgentPromptLabel)
    LabeledField(label = label) {
        // The error text appears only when shownPromptProblem is non-null, and the editor is
        // disabled while draft.busy is true.
        LifeOSTextEditor(
            placeholder = label,
            text = draft.ownPrompt,
            onTextChange = model::updatePrompt,
            testId = "agent-prompt",
            error = draft.shownPromptProblem?.let { text(it.messageKey) },
            enabled = !draft.busy,
        )
    }
}
