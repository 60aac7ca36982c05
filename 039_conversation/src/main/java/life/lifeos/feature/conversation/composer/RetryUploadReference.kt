package life.lifeos.feature.conversation.composer

private class RetryUploadReference(
    private val receiver: AttachmentUploads,
) : (String) -> Unit {
    /**
     * Forwards p0 unchanged to retry; any check happens in the uploads.
     */
    override fun invoke(p0: String) {
        receiver.retry(p0)
    }
}
