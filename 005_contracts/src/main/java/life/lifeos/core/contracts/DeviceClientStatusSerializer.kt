/*
 * Maps each value of the "state" field to one DeviceClientStatus subtype, pairing that tag with
 * the subtype's Kotlin class and its generated serializer, so the shared union serializer has one
 * table linking tag, class and payload format.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Seven tags are listed, each once. The first lambda wraps whatever element it receives in
 * DeviceClientStatus.Unknown. The second returns the raw value held by an Unknown, and null for
 * every listed subtype, because only Unknown passes the cast.
 */
object DeviceClientStatusSerializer : DiscriminatedUnionSerializer<DeviceClientStatus>(
    "DeviceClientStatus",
    "state",
    listOf(
        UnionVariant.payload(
            "pending",
            DeviceClientStatusPending::class,
            DeviceClientStatusPending.serializer()
        ),
        UnionVariant.payload(
            "activating",
            DeviceClientStatusActivating::class,
            DeviceClientStatusActivating.serializer()
        ),
        UnionVariant.payload(
            "rejected",
            DeviceClientStatusRejected::class,
            DeviceClientStatusRejected.serializer()
        ),
        UnionVariant.payload(
            "revoking",
            DeviceClientStatusRevoking::class,
            DeviceClientStatusRevoking.serializer()
        ),
        UnionVariant.payload(
            "revoked",
            DeviceClientStatusRevoked::class,
            DeviceClientStatusRevoked.serializer()
        ),
        UnionVariant.payload(
            "expired",
            DeviceClientStatusExpired::class,
            DeviceClientStatusExpired.serializer()
        ),
        UnionVariant.payload(
            "active",
            DeviceClientStatusActive::class,
            DeviceClientStatusActive.serializer()
        )
    ),
    { DeviceClientStatus.Unknown(it) },
    { (it as? DeviceClientStatus.Unknown)?.raw }
)
