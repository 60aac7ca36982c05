package life.lifeos.core.push.actions

import life.lifeos.core.network.ApiError

/** What the server reported back for a push action. */
public sealed interface PushActionOutcome {
    public data object Done : PushActionOutcome

    /**
     * Carries the ApiError itself, unlike PushActionResult.Refused's reason string.
     */
    public data class Refused(
        /** The error the request failed with. */
        val failure: ApiError,
    ) : PushActionOutcome
}
