package life.lifeos.feature.administration.rules

/**
 * The part of a refused tenant creation the view must tell apart.
 */
enum class TenantCreationRefusal {
    /** The primary-administrator email is already taken. */
    EmailTaken,

    /** The request conflicts with an earlier one under the same id. */
    RequestConflict,

    /** Any other refusal. */
    Other,
    ;

    /**
     * Codes match exactly: a null, unknown or differently cased code becomes Other.
     */
    companion object {
        /** Classify a refusal by its wire code. */
        fun of(code: String?): TenantCreationRefusal = when (code) {
            "email_taken" -> EmailTaken
            "request_conflict" -> RequestConflict
            else -> Other
        }
    }
}
