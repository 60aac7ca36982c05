@file:JvmName("LoginStateKt")

package life.lifeos.feature.login

import life.lifeos.core.contracts.AuthMethods
import life.lifeos.core.format.PasswordRule
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Which sign-in options the server's method list offers.
 */
val AuthMethods.passwordOffered: Boolean get() = password == true
/**
 * The email form shows if email is offered or passwordOffered holds; passwordOffered counts
 * anything but true as not offered.
 */
val AuthMethods.emailForm: Boolean get() = email || passwordOffered
/**
 * False means the server offers no email form and no provider.
 */
val AuthMethods.anyDoor: Boolean get() = emailForm || google || apple

/**
 * The password rule text, with both length bounds read off [PasswordRule].
 */
val Localizer.passwordRuleText: String
    get() = text(
        StringKeys.errorsPasswordInvalid,
        mapOf(
            "min" to PasswordRule.lengths.first,
            "max" to PasswordRule.lengths.last,
        ),
    )
