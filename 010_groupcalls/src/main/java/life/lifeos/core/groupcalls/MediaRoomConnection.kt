package life.lifeos.core.groupcalls

/** The media room's connection state. */
enum class MediaRoomConnection { Connecting, Connected, Reconnecting }
