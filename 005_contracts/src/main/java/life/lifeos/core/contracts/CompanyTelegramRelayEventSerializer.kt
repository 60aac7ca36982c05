package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Maps each "kind" wire value to its event type. Renaming a wire string makes payloads that carry
 * the old value decode as Unknown. unknownValue yields the raw JSON only for Unknown and null for
 * every modeled variant.
 */
internal object CompanyTelegramRelayEventSerializer :
    DiscriminatedUnionSerializer<CompanyTelegramRelayEvent>(
        unionName = "CompanyTelegramRelayEvent",
        discriminator = "kind",
        variants = listOf(
            UnionVariant.payload(
                wire = "message",
                type = CompanyTelegramRelayEventMessage::class,
                serializer = CompanyTelegramRelayEventMessage.serializer(),
            ),
            UnionVariant.payload(
                wire = "edited",
                type = CompanyTelegramRelayEventEdited::class,
                serializer = CompanyTelegramRelayEventEdited.serializer(),
            ),
            UnionVariant.payload(
                wire = "membership",
                type = CompanyTelegramRelayEventMembership::class,
                serializer = CompanyTelegramRelayEventMembership.serializer(),
            ),
            UnionVariant.payload(
                wire = "migrated",
                type = CompanyTelegramRelayEventMigrated::class,
                serializer = CompanyTelegramRelayEventMigrated.serializer(),
            ),
        ),
        // Unrecognized wire kinds decode to `Unknown` with their payload preserved.
        unknownDecoder = { CompanyTelegramRelayEvent.Unknown(it) },
        unknownValue = { (it as? CompanyTelegramRelayEvent.Unknown)?.raw },
    )
