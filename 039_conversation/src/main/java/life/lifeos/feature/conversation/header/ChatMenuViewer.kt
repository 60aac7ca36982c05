package life.lifeos.feature.conversation.header

import life.lifeos.core.contracts.RoomMember

// What the bar menu knows about the viewer: the member roster and the viewer's own participant id.
// Both are optional.
internal class ChatMenuViewer(val members: List<RoomMember>?, val personId: String?)
