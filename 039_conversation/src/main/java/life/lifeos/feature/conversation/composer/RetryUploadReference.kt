package life.lifeos.feature.conversation.composer

private class RetryUploadReference(
    private val receiver: AttachmentUploads,
) : (String) -> Unit {
    /**
     * Forwards [id] unchanged to retry; any check happens in the uploads.
     */
    override fun invoke(id: String) {
        receiver.retry(id)
    }
}
