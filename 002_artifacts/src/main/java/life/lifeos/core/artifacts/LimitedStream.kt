package life.lifeos.core.artifacts

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Passes reads through and fails with [SpreadsheetUnreadable] once more than
 * [limit] bytes have been read.
 */
class LimitedStream(input: InputStream, private val limit: Long) :
    FilterInputStream(input) {
    private var count = 0L

    /**
     * End-of-stream (-1) is not counted.
     */
    override fun read(): Int = super.read().also { if (it >= 0) counted(1) }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        super.read(buffer, offset, length).also { if (it > 0) counted(it) }

    private fun counted(bytes: Int) {
        count += bytes
        // Exactly limit bytes pass; e.g. limit 100 allows 100 bytes, and byte 101 throws.
        if (count > limit) throw SpreadsheetUnreadable(SpreadsheetUnreadable.Kind.TooLarge, "part_over_limit")
    }
}
