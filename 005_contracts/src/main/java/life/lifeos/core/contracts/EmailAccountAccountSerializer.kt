package life.lifeos.core.contracts

/** Serializes an [EmailAccountAccount] as its raw wire string ([EmailAccountAccount.Unknown] round-trips verbatim). */
object EmailAccountAccountSerializer : OpenEnumSerializer<EmailAccountAccount>(
    serialName = "EmailAccountAccount",
    decode = EmailAccountAccount::of,
    rawOf = { it.raw },
)
