package life.lifeos.feature.calendarartifact

import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Drops an event edit into the room's composer as a draft, then opens
 * the room's conversation if it is not already on top.
 *
 * Returns a failure string key when the draft is refused, else null.
 */
class EventEditSender(
    private val services: CalendarServices,
) {
    fun send(
        roomId: String,
        original: String,
        edit: EventEdit,
    ): StringKey? {
        val text = EventForms.draft(original = original, edit = edit, localizer = services.localizer)
        // A refused draft stops here: it is logged with the room, and nothing is navigated.
        if (!services.drafts.append(text, roomId = roomId)) {
            services.logger.warning("calendar_edit_draft_refused", mapOf("room" to roomId))
            return StringKeys.conversationTaskProposalDraftUnavailable
        }
        val navigator = services.navigator
        val top = navigator?.topRoute
        // Already there only when the room's main timeline, not a thread, is on top.
        val inRoom = top is ConversationRoute && top.roomId == roomId && top.threadRootId == null
        if (!inRoom) {
            // With no navigator, the draft is still placed and success is returned.
            services.navigator?.push(ConversationRoute(roomId = roomId))
        }
        return null
    }
}
