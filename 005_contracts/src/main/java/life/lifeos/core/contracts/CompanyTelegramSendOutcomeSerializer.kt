/*
 * Lists each CompanyTelegramSendOutcome variant with a string tag, its class and its generated
 * serializer. It passes these to DiscriminatedUnionSerializer together with the union name and the
 * "outcome" argument.
 */
package life.lifeos.core.contracts

/**
 * The last two lambdas turn raw JSON into an Unknown and read that raw text back from an Unknown.
 * For any other variant the second lambda yields null.
 */
object CompanyTelegramSendOutcomeSerializer : DiscriminatedUnionSerializer<CompanyTelegramSendOutcome>(
    "CompanyTelegramSendOutcome",
    "outcome",
    listOf(
        UnionVariant.payload("delivered", CompanyTelegramSendOutcomeDelivered::class, CompanyTelegramSendOutcomeDelivered.serializer()),
        UnionVariant.payload("not_sent", CompanyTelegramSendOutcomeNotSent::class, CompanyTelegramSendOutcomeNotSent.serializer()),
        UnionVariant.payload("refused", CompanyTelegramSendOutcomeRefused::class, CompanyTelegramSendOutcomeRefused.serializer()),
        UnionVariant.payload("uncertain", CompanyTelegramSendOutcomeUncertain::class, CompanyTelegramSendOutcomeUncertain.serializer()),
    ),
    { rawJson -> CompanyTelegramSendOutcome.Unknown(rawJson) },
    { value -> (value as? CompanyTelegramSendOutcome.Unknown)?.raw },
)
