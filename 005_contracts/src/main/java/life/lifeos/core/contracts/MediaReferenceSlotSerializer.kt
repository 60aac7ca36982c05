package life.lifeos.core.contracts

/** Open-enum serializer for [MediaReferenceSlot]: unknown value decodes, does not throw. */
object MediaReferenceSlotSerializer : OpenEnumSerializer<MediaReferenceSlot>(
    serialName = "MediaReferenceSlot",
    decode = MediaReferenceSlot::of,
    rawOf = { it.raw },
)
