package life.lifeos.core.featurekit.consent

/**
 * The defaults mean not granted, with no server wording and not asking.
 */
data class AiConsentState(
    /** Whether the user has granted consent. */
    val granted: Boolean = false,
    /** The consent wording returned by the server. */
    val text: String? = null,
    val asking: Boolean = false,
)
