package life.lifeos.core.format

import java.text.Normalizer

/**
 * `PasswordRule` — the password length policy: 8–30 Unicode code points after NFC normalization.
 */
object PasswordRule {
    /** Allowed length in Unicode code points. */
    val lengths: IntRange = 8..30

    /** Canonical form used for comparison — precomposed Unicode (NFC). */
    fun normalized(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFC)

    /** Whether the normalized `value` falls inside `lengths`, counting Unicode code points. */
    fun fits(value: String): Boolean = normalized(value).let { it.codePointCount(0, it.length) } in lengths

    /** Evaluates a change-password form. */
    fun check(current: String, new: String, confirmation: String): PasswordChangeCheck {
        // An empty new password raises no length complaint; only non-empty out-of-range input
        // does.
        val lengthProblem = new.isNotEmpty() && !fits(new)
        val mismatch = confirmation.isNotEmpty() && normalized(confirmation) != normalized(new)
        // An empty confirmation can never be ready, because a fitting new password is at least 8
        // code points.
        val ready = current.isNotEmpty() && fits(new) && normalized(confirmation) == normalized(new)
        return PasswordChangeCheck(lengthProblem, mismatch, ready)
    }
}
