package life.lifeos.feature.conversation.header

import life.lifeos.core.designsystem.RoomHeaderOpen
import life.lifeos.core.designsystem.RoomHeading

/** The agent chat's head + its (i) entry. */
public class AgentHeadLook(
    public val heading: RoomHeading,
    public val open: RoomHeaderOpen,
)
