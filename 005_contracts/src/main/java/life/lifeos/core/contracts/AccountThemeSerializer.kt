/*
 * Serializes AccountTheme with OpenEnumSerializer, decoding through AccountTheme.of and encoding
 * each value as its raw field.
 */
package life.lifeos.core.contracts

internal object AccountThemeSerializer : OpenEnumSerializer<AccountTheme>(
    serialName = "AccountTheme",
    decode = AccountTheme::of,
    rawOf = { it.raw },
)
