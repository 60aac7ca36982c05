/*
 * Holds shared field accessories: autofill hints for email and new password, and a reveal toggle
 * on both password fields.
 */
package life.lifeos.feature.login

import androidx.compose.ui.autofill.ContentType

import life.lifeos.core.designsystem.FieldAccessories

/** The login fields' accessories. */
internal object LoginAccessories {
    val email = FieldAccessories(contentType = ContentType.Username + ContentType.EmailAddress)
    val password = FieldAccessories(revealable = true)
    val newPassword = FieldAccessories(revealable = true, contentType = ContentType.NewPassword)
}
