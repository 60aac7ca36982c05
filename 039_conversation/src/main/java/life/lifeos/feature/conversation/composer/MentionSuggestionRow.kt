package life.lifeos.feature.conversation.composer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics

import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.designsystem.AgentStatusBadge
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.MentionCandidate

/**
 * One @mention candidate, painted as a [ListRow].
 *
 * The leading slot keeps a distinct visual per kind, inside
 * [RowLeading.Custom]'s rail:
 *  - an external participant paints its seeded colour stamp;
 *  - the agent addressing kinds paint the shared [AgentStatusBadge] mark;
 *  - every other kind leaves the rail empty.
 */
@Composable
internal fun MentionSuggestionRow(
    candidate: MentionCandidate,
    onClick: () -> Unit,
) {
    // Every candidate row shares this one test tag, so tests tell rows apart by headline or by
    // order.
    ListRow(
        title = mentionTitle(candidate),
        testId = "composer-mention-option",
        onClick = onClick,
        sub = mentionDetail(candidate),
        leading = RowLeading.Custom {
            // The leading visual paints inside a rail of [Metrics.avatarSm],
            // hidden from accessibility since the row text already names it.
            Box(
                modifier = Modifier
                    .size(Metrics.avatarSm)
                    .clearAndSetSemantics { },
                contentAlignment = Alignment.Center,
            ) {
                // Person and All fall through to else and leave the rail empty. Agent and
                // AllAgents always show the Idle badge, whatever the agent's own state.
                when (candidate) {
                    is MentionCandidate.External -> AvatarStamp(
                        content = PersonAvatar.agent(candidate.seed, candidate.name, null),
                        size = AvatarSize.Sm,
                    )
                    is MentionCandidate.Agent,
                    MentionCandidate.AllAgents,
                    -> AgentStatusBadge(AgentBadgeStatus.Idle)
                    else -> Unit
                }
            }
        },
    )
}

/**
 * There is no else branch, so a new MentionCandidate kind won't compile until it gets a title here
 * and a detail below.
 */
@Composable
private fun mentionTitle(candidate: MentionCandidate): String = when (candidate) {
    is MentionCandidate.Person -> candidate.name
    is MentionCandidate.Agent -> candidate.name
    is MentionCandidate.External -> candidate.name
    MentionCandidate.All  -> text(StringKeys.chatMentionAll)
    MentionCandidate.AllAgents -> text(StringKeys.chatMentionAgents)
}

@Composable
private fun mentionDetail(candidate: MentionCandidate): String? = when (candidate) {
    is MentionCandidate.Person -> candidate.handle?.let { "@$it" }
    is MentionCandidate.Agent -> text(StringKeys.chatMentionAgent)
    is MentionCandidate.External -> candidate.label
    // The group mentions show their raw token under the localized title.
    MentionCandidate.All,
    MentionCandidate.AllAgents,
    -> candidate.token
}
