/*
 * Models why a To list is not yet sendable, and turns each case into localized text through the
 * Localizer, filling placeholders for the invalid addresses or the recipient cap.
 */
package life.lifeos.feature.mail.compose

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Why the To list can't be sent yet.
 */
sealed interface RecipientProblem {

    data object Missing : RecipientProblem

    data class Invalid(val addresses: List<String>) : RecipientProblem

    data object TooMany : RecipientProblem

    /**
     * For example, Invalid(listOf("a@", "b")) fills the list placeholder with "a@, b".
     */
    fun text(localizer: Localizer): String = when (this) {
        Missing -> localizer.text(StringKeys.mailComposeToMissing)
        is Invalid -> localizer.text(
            StringKeys.mailComposeToInvalid,
            mapOf("list" to addresses.joinToString(", ")),
        )
        // The count placeholder is the constant 50 and is not read from any list.
        TooMany -> localizer.text(
            StringKeys.mailComposeTooMany,
            mapOf("count" to 50),
        )
    }
}
