package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The "profile" field picks the variant: "hosted" or "private". Any other value becomes Unknown,
 * and only Unknown gives back raw JSON for writing.
 */
object ConnectRepositoryReaderAppSerializer : DiscriminatedUnionSerializer<ConnectRepositoryReaderApp>(
    serialName = "ConnectRepositoryReaderApp",
    discriminator = "profile",
    variants = listOf(
        UnionVariant.payload("hosted", ConnectRepositoryReaderAppHosted::class, ConnectRepositoryReaderAppHosted.serializer()),
        UnionVariant.payload("private", ConnectRepositoryReaderAppPrivate::class, ConnectRepositoryReaderAppPrivate.serializer()),
    ),
    // Unrecognised profiles are kept as their raw JSON so they can be written back unchanged.
    unknown = { ConnectRepositoryReaderApp.Unknown(it) },
    unknownRaw = { (it as? ConnectRepositoryReaderApp.Unknown)?.raw },
)
