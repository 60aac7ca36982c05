/*
 * Hands OpenEnumSerializer the serial name, of() as the decoder and each kind's raw string.
 */
package life.lifeos.core.contracts

public object CompanyTelegramIncomingFileKindSerializer : OpenEnumSerializer<CompanyTelegramIncomingFileKind>(
    serialName = "CompanyTelegramIncomingFileKind",
    decode = CompanyTelegramIncomingFileKind::of,
    rawOf = { it.raw },
)
