/*
 * Maps the wire form of a relay event to its Kotlin type: the JSON field "kind" holds a tag, and
 * each tag is paired with one event class and its generated serializer. Message, edited,
 * membership and migrated events are modeled, and any other kind falls back to the catch-all
 * Unknown case, with the shared logic supplied by DiscriminatedUnionSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Tags should stay distinct, since a tag picks its variant. unknownRaw returns the kept JSON only
 * for an Unknown value and null for every modeled variant.
 */
internal object CompanyTelegramRelayEventSerializer :
    DiscriminatedUnionSerializer<CompanyTelegramRelayEvent>(
        serialName = "CompanyTelegramRelayEvent",
        discriminator = "kind",
        variants = listOf(
            UnionVariant.payload(
                tag = "message",
                type = CompanyTelegramRelayEventMessage::class,
                serializer = CompanyTelegramRelayEventMessage.serializer(),
            ),
            UnionVariant.payload(
                tag = "edited",
                type = CompanyTelegramRelayEventEdited::class,
                serializer = CompanyTelegramRelayEventEdited.serializer(),
            ),
            UnionVariant.payload(
                tag = "membership",
                type = CompanyTelegramRelayEventMembership::class,
                serializer = CompanyTelegramRelayEventMembership.serializer(),
            ),
            UnionVariant.payload(
                tag = "migrated",
                type = CompanyTelegramRelayEventMigrated::class,
                serializer = CompanyTelegramRelayEventMigrated.serializer(),
            ),
        ),
        // Unrecognized wire kinds decode to `Unknown` with their payload preserved.
        unknown = { CompanyTelegramRelayEvent.Unknown(it) },
        unknownRaw = { (it as? CompanyTelegramRelayEvent.Unknown)?.raw },
    )
