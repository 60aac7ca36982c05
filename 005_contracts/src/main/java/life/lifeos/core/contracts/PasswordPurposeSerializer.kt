/*
 * Gives OpenEnumSerializer PasswordPurpose.of for decoding and each value's raw string for
 * encoding.
 */
package life.lifeos.core.contracts

internal object PasswordPurposeSerializer : OpenEnumSerializer<PasswordPurpose>(
    serialName = "PasswordPurpose",
    decode = PasswordPurpose.Companion::of,
    rawOf = { it.raw },
)
