package life.lifeos.core.artifacts

/** A byte range: [offset, offset + length). */
data class ByteRange(val offset: Long, val length: Long) {
    /** Inclusive end offset, as used by an HTTP `Range` header. */
    val end: Long get() = offset + length - 1

    /** The HTTP `Range: bytes=…` header value for this range. */
    val header: String get() = "bytes=$offset-$end"

    /**
     * Split this range into sequential slices no larger than [size] bytes,
     * contiguous and covering it exactly.
     * Returns an empty list for a non-positive [size] or an empty range.
     */
    fun chunks(size: Long): List<ByteRange> {
        if (size <= 0L || length <= 0L) return emptyList()
        // Offset 10, length 25, size 10 gives (10,10), (20,10), (30,5); the last slice is clamped
        // to the range end.
        return (offset until offset + length step size).map { start ->
            ByteRange(start, size.coerceAtMost(offset + length - start))
        }
    }

    companion object {
        /**
         * Resolve what the caller asked of an artifact of [total] bytes to what
         * exists: a byte range from [offset] (or [toEnd] from there to the end),
         * clamped to [total]. Null when the artifact is empty, the offset is
         * outside it, or the request is empty.
         */
        fun requested(offset: Long, length: Long, toEnd: Boolean, total: Long): ByteRange? {
            if (total <= 0L || offset < 0 || offset >= total) return null
            // With total 100 and offset 90, a length of 50 becomes 10. toEnd ignores length.
            val wanted = if (toEnd) total - offset else length.coerceAtMost(total - offset)
            return if (wanted > 0) ByteRange(offset, wanted) else null
        }
    }
}
