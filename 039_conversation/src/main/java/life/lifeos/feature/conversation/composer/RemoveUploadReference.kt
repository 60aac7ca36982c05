package life.lifeos.feature.conversation.composer

private class RemoveUploadReference(
    private val receiver: AttachmentUploads,
) : (String) -> Unit {
    /**
     * Forwards [id] unchanged to remove, with no check of its own.
     */
    override fun invoke(id: String) {
        receiver.remove(id)
    }
}
