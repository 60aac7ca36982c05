package life.lifeos.core.groupcalls

/** What a tile shows: the camera feed or a shared screen. */
enum class GroupCallVideoSource { Camera, Screen }
