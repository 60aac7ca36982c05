package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.AgentOrigin
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/** Строки подзаголовка комнаты: строка агента, собеседник 1:1 и состав группы. */
internal object RoomSubtitle {
  /**
   * Строка под заголовком по назначению комнаты: для главного агента — `messengerAgentsRowMainAgent`,
   * для Lifeos — `nativeConversationEmptyRoomQuickSubtitle`, для агента из главного чата —
   * `nativeConversationAgentOriginMainChat`. Для остальных комнат строки нет.
   */
  fun agentLine(room: RoomInfo, origin: AgentOrigin?, localizer: Localizer): String? = when {
    // An Agent room gets a line only when its origin is MainChat. A null or any other origin falls
    // through to null.
    room.purpose == RoomInfoPurpose.Main -> localizer.text(StringKeys.messengerAgentsRowMainAgent)
    room.purpose == RoomInfoPurpose.Lifeos -> localizer.text(StringKeys.nativeConversationEmptyRoomQuickSubtitle)
    room.purpose == RoomInfoPurpose.Agent && origin == AgentOrigin.MainChat ->
      localizer.text(StringKeys.nativeConversationAgentOriginMainChat)
    else -> null
  }

  /** Собеседник в 1:1 — первый участник-человек, который не зритель. Для не-Direct комнат — null. */
  fun partner(purpose: RoomInfoPurpose, members: List<RoomMember>, viewerId: String): RoomMember? =
    if (purpose != RoomInfoPurpose.Direct) {
      null
    } else {
      // Agents and the viewer are skipped. Gives null when no other person is listed, and the
      // first match in list order when there are several.
      members.firstOrNull { it.kind == RoomMemberKind.Person && it.id != viewerId }
    }

  /**
   * Подзаголовок группы: «N участников, M агентов»[ · «online»]. Агентская часть — только при
   * agentCount > 0, online — только если [PresenceBook.groupOnline] его отдаёт. Текст — через Localizer.
   */
  fun group(members: List<RoomMember>, book: PresenceBook, localizer: Localizer): String {
    // Members of any other kind are counted in neither total.
    val human = members.count { it.kind == RoomMemberKind.Person }
    val agents = members.count { it.kind == RoomMemberKind.Agent }
    val humansLine = localizer.text(StringKeys.conversationHeadMembers, mapOf("count" to human))
    val membersLine =
      if (agents == 0) {
        humansLine
      } else {
        val agentsLine = localizer.text(StringKeys.conversationHeadAgents, mapOf("count" to agents))
        localizer.text(
          StringKeys.conversationHeadMembersAndAgents,
          mapOf("members" to humansLine, "agents" to agentsLine),
        )
      }
    // A null from groupOnline leaves the members line alone, without an online part.
    return book.groupOnline(members)?.let { online ->
      localizer.text(
        StringKeys.presenceGroupWithOnline,
        mapOf(
          "members" to membersLine,
          "online" to localizer.text(StringKeys.presenceGroupOnline, mapOf("count" to online)),
        ),
      )
    } ?: membersLine
  }

}
