package life.lifeos.core.navigation

/** What the Create Room sheet makes. */
enum class CreateRoomKind(val rawValue: String) {
    /**
     * rawValue is each kind's lowercase string form, e.g. Channel → "channel".
     */
    Group("group"),
    Channel("channel"),
}
