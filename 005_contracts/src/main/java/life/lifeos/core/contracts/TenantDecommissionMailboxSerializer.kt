/*
 * Maps the mailbox union to JSON keyed by a "state" field: "confirmed" is a singleton with no
 * payload, while "unconfirmed" carries a payload class.
 */
package life.lifeos.core.contracts

/**
 * Unrecognised tags become Unknown holding the raw JSON; unknownRaw returns that stored JSON from
 * an Unknown and null for every other variant.
 */
object TenantDecommissionMailboxSerializer : DiscriminatedUnionSerializer<TenantDecommissionMailbox>(
    serialName = "TenantDecommissionMailbox",
    discriminator = "state",
    variants = listOf(
        UnionVariant.singleton(
            tag = "confirmed",
            value = TenantDecommissionMailbox.Confirmed,
        ),
        UnionVariant.payload(
            "unconfirmed",
            TenantDecommissionMailboxUnconfirmed::class,
            TenantDecommissionMailboxUnconfirmed.serializer(),
        ),
    ),
    unknown = { json -> TenantDecommissionMailbox.Unknown(json) },
    unknownRaw = { value -> (value as? TenantDecommissionMailbox.Unknown)?.raw },
)
