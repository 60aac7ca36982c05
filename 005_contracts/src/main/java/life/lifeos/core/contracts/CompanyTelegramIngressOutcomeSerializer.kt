/*
 * Configures a DiscriminatedUnionSerializer for CompanyTelegramIngressOutcome that is keyed by the
 * "outcome" field, and pairs each tag string with its class and serializer.
 */
package life.lifeos.core.contracts

/**
 * Four tags (admitted, duplicate, ignored and applied) map to payload classes, while queued maps
 * to the single Queued object. The unknown factory builds an Unknown value. unknownRaw returns the
 * raw value held by an Unknown, and returns null for every other variant because the as? cast
 * fails.
 */
public object CompanyTelegramIngressOutcomeSerializer :
    DiscriminatedUnionSerializer<CompanyTelegramIngressOutcome>(
        serialName = "CompanyTelegramIngressOutcome",
        discriminator = "outcome",
        variants =
            listOf(
                UnionVariant.payload(
                    "admitted",
                    CompanyTelegramIngressOutcomeAdmitted::class,
                    CompanyTelegramIngressOutcomeAdmitted.serializer(),
                ),
                UnionVariant.payload(
                    "duplicate",
                    CompanyTelegramIngressOutcomeDuplicate::class,
                    CompanyTelegramIngressOutcomeDuplicate.serializer(),
                ),
                UnionVariant.singleton("queued", CompanyTelegramIngressOutcome.Queued),
                UnionVariant.payload(
                    "ignored",
                    CompanyTelegramIngressOutcomeIgnored::class,
                    CompanyTelegramIngressOutcomeIgnored.serializer(),
                ),
                UnionVariant.payload(
                    "applied",
                    CompanyTelegramIngressOutcomeApplied::class,
                    CompanyTelegramIngressOutcomeApplied.serializer(),
                ),
            ),
        unknown = CompanyTelegramIngressOutcome::Unknown,
        unknownRaw = {
            (it as? CompanyTelegramIngressOutcome.Unknown)?.raw
        },
    )
