/*
 * Binds the send-as type to the shared open-enum serializer, which decodes through of and encodes
 * each value's raw string.
 */
package life.lifeos.core.contracts

public object TelegramWireOperationAlbumFilesItemSendAsSerializer : OpenEnumSerializer<TelegramWireOperationAlbumFilesItemSendAs>(
    serialName = "TelegramWireOperationAlbumFilesItemSendAs",
    decode = TelegramWireOperationAlbumFilesItemSendAs::of,
    rawOf = { it.raw },
)
