package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.PersonChip
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The chosen row: the people on the draft plus whoever the agents tab put in (the main
 * agent and each picked agent) as removable [PersonChip]s, in one row that scrolls
 * horizontally once it outgrows the width. Each chip removes itself through the same
 * `toggle` it was added with, so an agent can be taken back from here as well as from the
 * picker list.
 *
 * Under TalkBack the per-chip remove control carries the chosen person's name, so the
 * action names whom the tap removes.
 */
@Composable
fun ChosenStrip(
    model: CreateRoomModel,
    view: CreateRoomView,
    contentPadding: PaddingValues = PaddingValues(),
) {
    val draft = view.draft
    val agents = view.agents
    // Nothing chosen yet: the strip is not shown.
    if (draft.people.isEmpty() && agents.chosenCount == 0) return

    // One description for the whole row, read out under TalkBack.
    val stripLabel = text(StringKeys.messengerCreateRoomChosenTitle)
    // Kept under the label as its key, so recomposition reuses the same semantics block until the
    // label text itself changes.
    val stripSemantics: SemanticsPropertyReceiver.() -> Unit = remember(stripLabel) {
        { contentDescription = stripLabel }
    }

    // Scroll comes before padding, so the padding sits inside the scrolled content and moves with
    // the chips instead of staying fixed at the edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(contentPadding)
            .semantics(properties = stripSemantics)
            .testTag("create-room-chosen-strip"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // Keyed on model and person, so each chip keeps one removal callback across recompositions
        // and gets a new one only for a different person.
        draft.people.forEach { person ->
            ChosenChip(
                avatar = person.avatarContent,
                name = person.shownName,
                testId = "create-room-chosen",
                onRemove = remember(model, person) { { model.toggle(person) } },
            )
        }
        // The main agent heads the agents group, so it heads the strip too.
        if (agents.mainChosen) {
            // Removal goes through the same toggleMain the agents tab uses, so un-choosing here
            // clears the main agent there as well.
            ChosenChip(
                avatar = AvatarContent.Lifeos,
                name = draft.mainAgentName,
                testId = "create-room-chosen-agent",
                onRemove = remember(model.agents) { model.agents::toggleMain },
            )
        }
        // Picked agents share the main agent's test tag, so tests tell agent chips apart only by
        // name or position.
        agents.selections.forEach { agent ->
            ChosenChip(
                avatar = AvatarContent.Initials(agent.name, agent.id),
                name = agent.name,
                testId = "create-room-chosen-agent",
                onRemove = remember(model, agent) { { model.agents.toggle(agent) } },
            )
        }
    }
}

/**
 * One removable roster chip. The name is stated twice on purpose: by the chip's own
 * label, and inside the remove action's label under TalkBack, so reaching the control
 * never costs knowing which person falls away.
 */
@Composable
private fun ChosenChip(
    avatar: AvatarContent,
    name: String,
    testId: String,
    onRemove: () -> Unit,
) {
    // The remove label is built with the chip's name filled in for "name".
    PersonChip(
        avatar,
        name,
        text(
            StringKeys.messengerCreateRoomChosenRemove,
            mapOf("name" to name),
        ),
        testId,
        onRemove,
    )
}
