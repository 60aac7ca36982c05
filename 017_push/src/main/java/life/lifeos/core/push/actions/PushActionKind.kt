package life.lifeos.core.push.actions

/** The actions a notification may invoke without opening the app. */
public enum class PushActionKind(
    public val rawValue: String,
) {
    /**
     * Reply maps to the path "/push/actions/reply".
     */
    Reply("reply"),
    Read("read"),
    ;

    /** The server's route path. */
    public val path: String get() = "/push/actions/$rawValue"
}
