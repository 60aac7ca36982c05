/*
 * Configures serialization of TelegramSavedExportPart as a union keyed by the "kind" field,
 * mapping four tags to payload serializers and keeping any other part as Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The unknown lambda wraps a JsonElement in TelegramSavedExportPart.Unknown, and unknownRaw
 * returns that element for Unknown parts and null for every other part.
 */
object TelegramSavedExportPartSerializer :
    DiscriminatedUnionSerializer<TelegramSavedExportPart>(
        serialName = "TelegramSavedExportPart",
        discriminator = "kind",
        variants = listOf(
            UnionVariant.payload("text", TelegramSavedExportTextPart::class, TelegramSavedExportTextPart.serializer()),
            UnionVariant.payload("media", TelegramSavedExportMediaPart::class, TelegramSavedExportMediaPart.serializer()),
            UnionVariant.payload("geo", TelegramSavedExportGeoPart::class, TelegramSavedExportGeoPart.serializer()),
            UnionVariant.payload("link", TelegramSavedExportLinkPart::class, TelegramSavedExportLinkPart.serializer()),
        ),
        unknown = { it: JsonElement -> TelegramSavedExportPart.Unknown(it) },
        unknownRaw = { if (it is TelegramSavedExportPart.Unknown) it.raw else null },
    )
