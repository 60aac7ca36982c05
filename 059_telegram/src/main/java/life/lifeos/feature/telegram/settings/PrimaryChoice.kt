package life.lifeos.feature.telegram.settings

/**
 * The observable state of choosing the primary account. [choosing] is the account being promoted,
 * if any; [failure] is the message for the last attempt that did not promote.
 */
public data class PrimaryChoice(
    public val choosing: String? = null,
    public val failure: String? = null,
)
