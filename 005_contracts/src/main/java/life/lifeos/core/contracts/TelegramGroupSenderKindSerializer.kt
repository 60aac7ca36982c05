/*
 * Serializes TelegramGroupSenderKind through its raw string, decoding unrecognized strings to
 * Unknown via of.
 */
package life.lifeos.core.contracts

public object TelegramGroupSenderKindSerializer :
    OpenEnumSerializer<TelegramGroupSenderKind>(
        "TelegramGroupSenderKind",
        TelegramGroupSenderKind::of,
        { it.raw },
    )
