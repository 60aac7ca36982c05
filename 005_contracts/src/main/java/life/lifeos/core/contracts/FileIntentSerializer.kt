/*
 * Builds the serializer for the FileIntent union by pairing each intent class with a string tag
 * and its generated serializer. It passes that table to the DiscriminatedUnionSerializer base
 * class, together with a union name, a field name and two callbacks for values that match no tag.
 * This object has no body of its own, so the base class does all the work. Adding a new intent
 * therefore takes a serializable data class plus one matching UnionVariant line here.
 */
package life.lifeos.core.contracts

/**
 * There are nineteen variants, and each is told apart only by its tag, such as "restore" for
 * FileIntentRestore. The first lambda wraps unmatched input in FileIntent.Unknown. The second
 * returns raw only for an Unknown and returns null for every listed class.
 */
internal object FileIntentSerializer : DiscriminatedUnionSerializer<FileIntent>(
    "FileIntent",
    "kind",
    listOf(
        UnionVariant.payload("create_folder", FileIntentCreateFolder::class, FileIntentCreateFolder.serializer()),
        UnionVariant.payload("rename", FileIntentRename::class, FileIntentRename.serializer()),
        UnionVariant.payload("move", FileIntentMove::class, FileIntentMove.serializer()),
        UnionVariant.payload("copy", FileIntentCopy::class, FileIntentCopy.serializer()),
        UnionVariant.payload("replace_content", FileIntentReplaceContent::class, FileIntentReplaceContent.serializer()),
        UnionVariant.payload("set_favorite", FileIntentSetFavorite::class, FileIntentSetFavorite.serializer()),
        UnionVariant.payload("trash", FileIntentTrash::class, FileIntentTrash.serializer()),
        UnionVariant.payload("restore", FileIntentRestore::class, FileIntentRestore.serializer()),
        UnionVariant.payload("delete_permanently", FileIntentDeletePermanently::class, FileIntentDeletePermanently.serializer()),
        UnionVariant.payload("set_permission", FileIntentSetPermission::class, FileIntentSetPermission.serializer()),
        UnionVariant.payload("remove_permission", FileIntentRemovePermission::class, FileIntentRemovePermission.serializer()),
        UnionVariant.payload("transfer_ownership", FileIntentTransferOwnership::class, FileIntentTransferOwnership.serializer()),
        UnionVariant.payload("accept_ownership", FileIntentAcceptOwnership::class, FileIntentAcceptOwnership.serializer()),
        UnionVariant.payload("create_shortcut", FileIntentCreateShortcut::class, FileIntentCreateShortcut.serializer()),
        UnionVariant.payload("create_workspace_document", FileIntentCreateWorkspaceDocument::class, FileIntentCreateWorkspaceDocument.serializer()),
        UnionVariant.payload("prepare_export", FileIntentPrepareExport::class, FileIntentPrepareExport.serializer()),
        UnionVariant.payload("prepare_chat_attachment", FileIntentPrepareChatAttachment::class, FileIntentPrepareChatAttachment.serializer()),
        UnionVariant.payload("disconnect_source", FileIntentDisconnectSource::class, FileIntentDisconnectSource.serializer()),
        UnionVariant.payload("cancel_operation", FileIntentCancelOperation::class, FileIntentCancelOperation.serializer()),
    ),
    { FileIntent.Unknown(it) },
    { (it as? FileIntent.Unknown)?.raw },
)
