package life.lifeos.core.push.actions

/** What a seam reports back for one invocation. */
public sealed interface PushActionResult {
    /** The action was accepted. Carries text when there is any. */
    public data class Done(
        val text: String?,
    ) : PushActionResult

    /** The action will not be run, with the reason. */
    public data class Refused(
        val reason: String,
    ) : PushActionResult

    /** An action for this notification already ran. */
    public data object Duplicate : PushActionResult
}
