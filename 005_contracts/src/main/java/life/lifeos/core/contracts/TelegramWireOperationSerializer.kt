package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Serializer for [TelegramWireOperation]. An unknown `kind` is preserved as
 * [TelegramWireOperation.Unknown] instead of failing.
 */
object TelegramWireOperationSerializer : DiscriminatedUnionSerializer<TelegramWireOperation>(
    "TelegramWireOperation", "kind",
    listOf(
        UnionVariant.payload("text", TelegramWireOperationText::class, TelegramWireOperationText.serializer()),
        UnionVariant.payload("photo", TelegramWireOperationPhoto::class, TelegramWireOperationPhoto.serializer()),
        UnionVariant.payload("document", TelegramWireOperationDocument::class, TelegramWireOperationDocument.serializer()),
        UnionVariant.payload("album", TelegramWireOperationAlbum::class, TelegramWireOperationAlbum.serializer()),
        UnionVariant.payload("venue", TelegramWireOperationVenue::class, TelegramWireOperationVenue.serializer()),
        UnionVariant.payload("location_request", TelegramWireOperationLocationRequest::class, TelegramWireOperationLocationRequest.serializer()),
        UnionVariant.payload("edit", TelegramWireOperationEdit::class, TelegramWireOperationEdit.serializer()),
    ),
    unknown = { raw: JsonElement -> TelegramWireOperation.Unknown(raw) },
    unknownRaw = { op -> (op as? TelegramWireOperation.Unknown)?.raw },
)
