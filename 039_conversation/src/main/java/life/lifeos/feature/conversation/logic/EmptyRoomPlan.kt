/*
 * Chooses what an empty conversation room shows: an avatar mark, title and text keys, the room's
 * own title as its name, and starter prompts. Only Main and Lifeos rooms get a plan.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

internal class EmptyRoomPlan private constructor(val mark: AvatarContent, val title: StringKey, val text: StringKey, val name: String, val starters: List<Starter>) {
    companion object {
        private val MAIN_STARTERS = listOf(
            Starter("day", StringKeys.nativeConversationEmptyRoomStarterDay),
            Starter("mail", StringKeys.nativeConversationEmptyRoomStarterMail),
            Starter("tasks", StringKeys.nativeConversationEmptyRoomStarterTasks),
        )

        /**
         * Main rooms get the welcome copy and three starters, Lifeos rooms get the quick copy with
         * none, and any other purpose returns null.
         */
        fun of(room: RoomInfo): EmptyRoomPlan? = when (room.purpose) {
            RoomInfoPurpose.Main -> EmptyRoomPlan(AvatarContent.Lifeos, StringKeys.conversationEmptyRoomWelcomeTitle, StringKeys.conversationEmptyRoomWelcomeText, room.title, MAIN_STARTERS)
            RoomInfoPurpose.Lifeos -> EmptyRoomPlan(AvatarContent.Lifeos, StringKeys.nativeConversationEmptyRoomQuickTitle, StringKeys.nativeConversationEmptyRoomQuickText, room.title, emptyList())
            else -> null
        }
    }
}
