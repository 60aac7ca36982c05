package life.lifeos.core.format

/** Outcome of evaluating a password-change form. A blank confirmation is neutral (no complaint). */
data class PasswordChangeCheck(
    /** The new password is non-blank but outside `PasswordRule.lengths`. */
    val lengthProblem: Boolean,
    /** A non-blank confirmation does not match the new password. */
    val mismatch: Boolean,
    /** Rule met, confirmation entered and matching, current password present — safe to submit. */
    val ready: Boolean,
)
