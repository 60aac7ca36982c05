package life.lifeos.core.push.actions

/** A user action aimed at a specific room. */
public data class PushActionIntent(
    val kind: PushActionKind,
    val roomId: String,
    val requestKey: String,
    val text: String? = null,
)
