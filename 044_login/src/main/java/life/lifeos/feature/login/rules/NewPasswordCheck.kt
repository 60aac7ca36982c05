/*
 * Classifies a candidate password: empty stays Idle, otherwise PasswordRule.fits chooses Fits or
 * OutOfRange.
 */
package life.lifeos.feature.login.rules

import life.lifeos.core.format.PasswordRule

object NewPasswordCheck {
    fun hint(password: String): NewPasswordHint = when {
        password.isEmpty() -> NewPasswordHint.Idle
        PasswordRule.fits(password) -> NewPasswordHint.Fits
        else -> NewPasswordHint.OutOfRange
    }
}
