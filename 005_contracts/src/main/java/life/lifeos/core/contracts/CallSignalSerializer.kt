package life.lifeos.core.contracts

/**
 * Discriminated union serializer for [CallSignal], keyed on "kind".
 *
 * Unrecognised payloads decode to [CallSignal.Unknown], which keeps the
 * raw JSON and re-emits it on serialization.
 */
public object CallSignalSerializer : DiscriminatedUnionSerializer<CallSignal>(
    "CallSignal",
    "kind",
    listOf(
        UnionVariant.payload("invite", CallSignalInvite::class, CallSignalInvite.serializer()),
        UnionVariant.payload("accept", CallSignalAccept::class, CallSignalAccept.serializer()),
        UnionVariant.payload("reject", CallSignalReject::class, CallSignalReject.serializer()),
        UnionVariant.payload("end", CallSignalEnd::class, CallSignalEnd.serializer()),
        UnionVariant.payload("relay", CallSignalRelay::class, CallSignalRelay.serializer()),
        UnionVariant.payload("sdp", CallSignalSdp::class, CallSignalSdp.serializer()),
        UnionVariant.payload("ice", CallSignalIce::class, CallSignalIce.serializer()),
    ),
    { raw -> CallSignal.Unknown(raw) },
    { variant ->
        when (variant) {
            is CallSignal.Unknown -> variant.raw
            else -> null
        }
    },
)
