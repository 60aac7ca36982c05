package life.lifeos.core.groupcalls

/** Why a media room ended. */
enum class MediaRoomEnd { Replaced, Removed, Closed, Network }
