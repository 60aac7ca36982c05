/*
 * Checks a picked image against the source limits, then decodes one frame scaled to the upload
 * edge. It then tries encodings in order until one fits the upload byte limit. Every refusal is
 * thrown as ImagePreparationFailure.
 */
package life.lifeos.core.network

/**
 * Turns a picked image into an upload: checks the source against [ImageUploadLimits.source],
 * scales it to the upload edge, and encodes it as PNG when it has transparency, else as JPEG at
 * the highest quality that fits the upload size.
 */
object ImageUploadPreparation {
    private val jpegQualities = listOf(0.9, 0.8, 0.7, 0.6, 0.5)

    /** @throws ImagePreparationFailure */
    fun prepare(source: ByteArray, codec: ImageCodec): PreparedImage {
        val limits = ImageUploadLimits.source
        // Checked before the codec reads anything.
        if (source.size > limits.maxBytes) fail(ImagePreparationFailure.Reason.TooManyBytes)
        if (source.isEmpty()) fail(ImagePreparationFailure.Reason.Corrupted)
        val header = codec.header(source)
        if (header.animated) fail(ImagePreparationFailure.Reason.Animated)
        if (header.width <= 0 || header.height <= 0) fail(ImagePreparationFailure.Reason.Corrupted)
        // Widened to Long: 50,000 × 50,000 = 2.5 billion would overflow Int.
        if (header.width.toLong() * header.height > limits.maxPixels) fail(ImagePreparationFailure.Reason.TooManyPixels)
        if (maxOf(header.width, header.height) > limits.maxEdge) fail(ImagePreparationFailure.Reason.EdgeTooLong)
        val frame = codec.frame(source, ImageUploadLimits.upload.maxEdge)
        // With transparency, PNG is tried first and JPEG only as a fallback. Quality steps down
        // from 0.9 to 0.5.
        val attempts = if (frame.hasAlpha) listOf(ImageEncoding.Png to null) + jpegQualities.map { ImageEncoding.Jpeg to it }
        else jpegQualities.map { ImageEncoding.Jpeg to it }
        for ((encoding, quality) in attempts) {
            // An encoding the codec can't produce is skipped rather than failing.
            val bytes = codec.encode(frame, encoding, quality) ?: continue
            if (bytes.size <= ImageUploadLimits.upload.maxBytes) return PreparedImage(bytes, encoding, frame.width, frame.height)
        }
        // Reached only when no attempt fit the limit.
        fail(ImagePreparationFailure.Reason.CannotFit)
    }

    private fun fail(reason: ImagePreparationFailure.Reason): Nothing = throw ImagePreparationFailure(reason)
}
