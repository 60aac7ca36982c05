package life.lifeos.feature.administration.subscription

/** The actions a single subscription section exposes. */
internal class SubscriptionSectionActions(
    /** Re-loads the section. */
    val retry: suspend () -> Unit,
    /** Opens the section editor; may be `null`. */
    val edit: (() -> Unit)?,
)
