/*
 * Maps each credential field kind to its input setup: whether the text is masked, which keyboard
 * opens, and which autofill accessories apply.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

import life.lifeos.core.contracts.ExecutionCredentialField
import life.lifeos.core.designsystem.FieldAccessories

internal class CredentialFieldInput(
    val secure: Boolean,
    val keyboard: KeyboardOptions,
    val accessories: FieldAccessories,
) {
    /**
     * False only for the SMS code content type, which of gives just to Code.
     */
    val `private`: Boolean
        get() = accessories.contentType != ContentType.SmsOtpCode

    companion object {
        /**
         * Base options without auto-capitalization or autocorrect; the branches copy it to set a
         * keyboard type.
         */
        private val plain = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrect = false,
        )

        /**
         * Any kind not named below falls to the last branch: unmasked, plain keyboard, autofill
         * off.
         */
        fun of(field: ExecutionCredentialField): CredentialFieldInput = when (field) {
            ExecutionCredentialField.Password,
            ExecutionCredentialField.Otp,
            ExecutionCredentialField.Secret -> CredentialFieldInput(
                secure = true,
                keyboard = plain.copy(keyboardType = KeyboardType.Password),
                accessories = FieldAccessories().withoutAutofill(),
            )

            // Unmasked numeric entry tagged for SMS code autofill, while Otp is masked with
            // autofill off.
            ExecutionCredentialField.Code -> CredentialFieldInput(
                secure = false,
                keyboard = plain.copy(keyboardType = KeyboardType.NumberPassword),
                accessories = FieldAccessories(contentType = ContentType.SmsOtpCode),
            )

            else -> CredentialFieldInput(
                secure = false,
                keyboard = plain,
                accessories = FieldAccessories().withoutAutofill(),
            )
        }
    }
}
