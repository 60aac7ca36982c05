package life.lifeos.core.contracts

/**
 * Wire serializer for [MailAccountState] using the open-enum unknown-value pattern.
 *
 * Known wire strings round-trip to their [MailAccountState] singleton;
 * unrecognised strings round-trip through [MailAccountState.Unknown].
 */
object MailAccountStateSerializer : OpenEnumSerializer<MailAccountState>(
    serialName = "MailAccountState",
    decode = MailAccountState.Companion::of,
    rawOf = { it.raw },
)
