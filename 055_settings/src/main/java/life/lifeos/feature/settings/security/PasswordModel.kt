package life.lifeos.feature.settings.security

import life.lifeos.core.contracts.ChangePassword
import life.lifeos.core.format.PasswordRule

/**
 * Builds a password change; the new password and its confirmation are
 * normalized, the current password is passed as typed.
 */
public fun passwordChange(
    current: String,
    new: String,
    confirmation: String,
): ChangePassword = ChangePassword(
    PasswordRule.normalized(confirmation),
    current,
    PasswordRule.normalized(new),
)
