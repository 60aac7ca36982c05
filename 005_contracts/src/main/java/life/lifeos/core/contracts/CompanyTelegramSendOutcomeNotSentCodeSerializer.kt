package life.lifeos.core.contracts

/** Serializes the code as its raw string; unrecognized values decode to [CompanyTelegramSendOutcomeNotSentCode.Unknown]. */
object CompanyTelegramSendOutcomeNotSentCodeSerializer : OpenEnumSerializer<CompanyTelegramSendOutcomeNotSentCode>(
    serialName = "CompanyTelegramSendOutcomeNotSentCode",
    decode = CompanyTelegramSendOutcomeNotSentCode.Companion::of,
    rawOf = { it.raw },
)
