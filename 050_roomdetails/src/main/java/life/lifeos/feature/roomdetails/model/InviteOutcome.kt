package life.lifeos.feature.roomdetails.model

/**
 * What the sheet needs: whether anything finished and what the server said about the rest.
 */
sealed interface InviteOutcome {
    /** Nothing was done. */
    data object Skipped : InviteOutcome

    /** Finished. [refusals] are the people the server would not invite. */
    data class Delivered(val refusals: List<InviteRefusal>) : InviteOutcome
}
