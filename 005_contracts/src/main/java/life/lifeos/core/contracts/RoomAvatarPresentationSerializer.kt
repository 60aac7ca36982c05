/*
 * Maps RoomAvatarPresentation values to and from a union keyed by a kind field; lifeos and saved
 * are fixed singletons, while custom, initials and people carry payloads through their generated
 * serializers.
 */
package life.lifeos.core.contracts

/**
 * The unknown lambda wraps an unrecognized value in Unknown, and unknownRaw yields its raw content
 * only for Unknown instances, null for any other variant.
 */
object RoomAvatarPresentationSerializer :
    DiscriminatedUnionSerializer<RoomAvatarPresentation>(
        serialName = "RoomAvatarPresentation",
        discriminator = "kind",
        variants = listOf(
            UnionVariant.singleton("lifeos", RoomAvatarPresentation.Lifeos),
            UnionVariant.singleton("saved", RoomAvatarPresentation.Saved),
            UnionVariant.payload("custom", RoomAvatarPresentationCustom::class, RoomAvatarPresentationCustom.serializer()),
            UnionVariant.payload("initials", RoomAvatarPresentationInitials::class, RoomAvatarPresentationInitials.serializer()),
            UnionVariant.payload("people", RoomAvatarPresentationPeople::class, RoomAvatarPresentationPeople.serializer()),
        ),
        unknown = { RoomAvatarPresentation.Unknown(it) },
        unknownRaw = { (it as? RoomAvatarPresentation.Unknown)?.raw },
    )
