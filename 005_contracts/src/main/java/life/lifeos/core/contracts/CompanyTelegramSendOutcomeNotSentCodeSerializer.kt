package life.lifeos.core.contracts

/** Serializes the code as its raw string; unrecognized values decode to [CompanyTelegramSendOutcomeNotSentCode.Unknown]. */
object CompanyTelegramSendOutcomeNotSentCodeSerializer : OpenEnumSerializer<CompanyTelegramSendOutcomeNotSentCode>(
    name = "CompanyTelegramSendOutcomeNotSentCode",
    of = CompanyTelegramSendOutcomeNotSentCode.Companion::of,
    rawOf = { it.raw },
)
