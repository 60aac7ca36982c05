package life.lifeos.feature.login

import androidx.compose.ui.autofill.ContentType

import life.lifeos.core.designsystem.FieldAccessories

/** The login fields' accessories. */
internal object LoginAccessories {
    /**
     * Tagged as both username and email so autofill offers the account name here.
     */
    val email = FieldAccessories(content = ContentType.Username + ContentType.EmailAddress)
    val password = FieldAccessories(isPassword = true)
    /**
     * NewPassword lets autofill suggest a new password instead of filling a saved one.
     */
    val newPassword = FieldAccessories(isPassword = true, content = ContentType.NewPassword)
}
