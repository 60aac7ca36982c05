package life.lifeos.feature.settings.integrations

/** Callbacks of the per-instance detail view. */
class CardActions(
    val back: () -> Unit,
    /** Opens an instance's agent in chat. */
    val agent: (String) -> Unit,
    /** Re-runs the attach wizard. */
    val wizard: () -> Unit,
    /** Copies a value to the clipboard. */
    val copy: (String) -> Unit,
)
