package life.lifeos.feature.roomlist.create

/** An action offered when starting a new chat; [rawValue] is its string form. */
enum class NewChatAction(val rawValue: String) {
    /**
     * Renaming a constant leaves its rawValue string form unchanged.
     */
    Quick("quick"),
    Agent("agent"),
    Group("group"),
    Channel("channel"),
    Invite("invite"),
}
