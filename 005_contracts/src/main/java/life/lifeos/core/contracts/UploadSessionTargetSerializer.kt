/*
 * Picks an UploadSessionTarget variant by the kind field: "telegram" and "room" map to their
 * classes, and other payloads become Unknown.
 */
package life.lifeos.core.contracts

/**
 * unknownRaw returns the kept JSON only for Unknown, and null for known targets.
 */
object UploadSessionTargetSerializer : DiscriminatedUnionSerializer<UploadSessionTarget>(
    serialName = "UploadSessionTarget",
    discriminator = "kind",
    variants = listOf(
        UnionVariant.payload(
            tag = "telegram",
            type = UploadSessionTelegramTarget::class,
            serializer = UploadSessionTelegramTarget.serializer(),
        ),
        UnionVariant.payload(
            tag = "room",
            type = UploadSessionRoomTarget::class,
            serializer = UploadSessionRoomTarget.serializer(),
        ),
    ),
    unknown = { UploadSessionTarget.Unknown(it) },
    unknownRaw = { (it as? UploadSessionTarget.Unknown)?.raw },
)
