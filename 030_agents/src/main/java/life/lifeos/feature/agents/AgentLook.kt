package life.lifeos.feature.agents

import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.designsystem.AvatarContent

/** An agent's avatar and its optional status badge. */
public class AgentLook(
    public val avatar: AvatarContent,
    public val badge: AgentBadgeStatus?,
)
