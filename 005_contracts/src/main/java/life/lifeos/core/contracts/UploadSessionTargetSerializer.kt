package life.lifeos.core.contracts

/**
 * Each `kind` here must equal that variant's default `kind`; other kinds become Unknown, and
 * unknownRaw returns their JSON, null for known variants.
 */
object UploadSessionTargetSerializer : DiscriminatedUnionSerializer<UploadSessionTarget>(
    typeName = "UploadSessionTarget",
    discriminator = "kind",
    variants = listOf(
        UnionVariant.payload(
            kind = "telegram",
            kclass = UploadSessionTelegramTarget::class,
            serializer = UploadSessionTelegramTarget.serializer(),
        ),
        UnionVariant.payload(
            kind = "room",
            kclass = UploadSessionRoomTarget::class,
            serializer = UploadSessionRoomTarget.serializer(),
        ),
    ),
    unknown = { UploadSessionTarget.Unknown(it) },
    unknownRaw = { (it as? UploadSessionTarget.Unknown)?.raw },
)
