/*
 * Draws one agent in a list as a pressable area with avatar, name and a status caption, followed
 * by an overflow menu offering prompt, rename and delete. AgentRow resolves the status text and
 * open label, then passes the visual layout to AgentRowLabel. AgentMenu keeps its own open flag,
 * and each item closes the menu before calling the matching AgentRowActions callback. Two
 * AgentStatus extensions turn a status into a string key and a caption colour, and an Unknown
 * status is shown like Ready.
 */
package life.lifeos.feature.agents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.contracts.AgentSummary

@Composable
internal fun AgentRow(
    agent: AgentSummary,
    look: AgentLook,
    actions: AgentRowActions,
) {
    // Resolved once and used both as the visible caption and as the stateDescription, so sighted
    // and screen-reader users get the same wording.
    val status = text(agent.status.textKey)
    val openLabel = text(StringKeys.messengerAgentsRowOpenChat, mapOf("title" to agent.name))
    Row(
        modifier = Modifier.testTag("agent-library-row"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the pressable area all width left over after the menu button, so the
        // button keeps its size at the row's end however long the name is.
        PressableRow(
            onClick = actions.open,
            testId = "agent-library-open",
            modifier = Modifier
                .weight(1f)
                .semantics(mergeDescendants = true) {
                    contentDescription = openLabel
                    stateDescription = status
                },
        ) {
            AgentRowLabel(
                look = look,
                title = agent.name,
                caption = status,
                captionTone = agent.status.tone,
            )
        }
        AgentMenu(agent = agent, actions = actions)
    }
}

@Composable
private fun AgentMenu(
    agent: AgentSummary,
    actions: AgentRowActions,
) {
    // Each row's menu remembers its own flag, so opening one row's menu leaves other rows closed,
    // and the flag starts false again if the row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Wraps a menu action so the menu closes before the action runs.
    val pick = { action: () -> Unit ->
        {
            expanded = false
            action()
        }
    }
    Box(
        modifier = Modifier.padding(end = Spacing.step2),
        contentAlignment = Alignment.TopStart,
    ) {
        IconButton(
            icon = IconName.MORE_VERTICAL,
            label = text(
                StringKeys.messengerAgentsRowActions,
                mapOf("name" to agent.name),
            ),
            testId = "agent-library-actions",
            onClick = { expanded = true },
            tint = Palette.inkSecondary,
        )
        // Shown only while expanded is true; dismissing it from outside resets the flag, so the
        // next tap on the button opens it again.
        ActionMenu(
            expanded = expanded,
            onDismiss = { expanded = false },
        ) {
            MenuItem(
                text = MenuItemText(text(StringKeys.messengerAgentsRowPrompt)),
                testId = "agent-library-documents",
                onClick = pick(actions.prompt),
            )
            MenuItem(
                text = MenuItemText(text(StringKeys.messengerAgentsRowRename)),
                testId = "agent-library-rename",
                onClick = pick(actions.rename),
            )
            // Marked destructive but wrapped by pick like the other items, so the menu is already
            // closed when delete runs.
            MenuItem(
                text = MenuItemText(text(StringKeys.agentsDeleteAction), destructive = true),
                testId = "agent-library-delete",
                onClick = pick(actions.delete),
            )
        }
    }
}

@Composable
internal fun AgentRowLabel(
    look: AgentLook,
    title: String,
    caption: String,
    captionTone: Color,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.actionRowHeight)
            .padding(horizontal = Spacing.step4),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        // Avatar content and badge both come from look.
        AvatarStamp(content = look.avatar,
 size = AvatarSize.Lg, badge = look.badge)
        // weight(1f) limits the text column to the width left after the avatar, so maxLines plus
        // Ellipsis shortens a long name instead of overflowing the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
        ) {
            LifeOSText(
                text = title,
                style = TextStyle.BodyL,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Coloured by captionTone, which AgentRow fills from agent.status.tone, so for example
            // a Failed agent's caption uses Palette.danger.
            LifeOSText(
                text = caption,
                style = TextStyle.Label,
                color = captionTone,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Exhaustive over all statuses; Unknown is a type matched with is and falls back to the Ready
 * text, so an unrecognised status reads as ready instead of failing.
 */
internal val AgentStatus.textKey
    get() = when (this) {
        AgentStatus.Provisioning -> StringKeys.agentsStatusPreparing
        AgentStatus.Ready, is AgentStatus.Unknown -> StringKeys.agentsStatusReady
        AgentStatus.Failed -> StringKeys.agentsStatusFailed
        AgentStatus.Deleting -> StringKeys.agentsStatusDeleting
        AgentStatus.Deleted -> StringKeys.agentsStatusDeleted
    }

/**
 * A composable getter, so it can only be read during composition. Provisioning and Deleting share
 * the warning colour, while Deleted uses the same muted colour as Ready even though its text
 * differs.
 */
@get:Composable
internal val AgentStatus.tone: Color
    get() = when (this) {
        AgentStatus.Failed -> Palette.danger
        AgentStatus.Provisioning, AgentStatus.Deleting -> Palette.warning
        AgentStatus.Ready, AgentStatus.Deleted, is AgentStatus.Unknown -> Palette.inkMuted
    }
