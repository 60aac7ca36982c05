package life.lifeos.feature.conversation.composer

private class RemoveUploadReference(
    private val receiver: AttachmentUploads,
) : (String) -> Unit {
    /**
     * Forwards p0 unchanged to remove, with no check of its own.
     */
    override fun invoke(p0: String) {
        receiver.remove(p0)
    }
}
