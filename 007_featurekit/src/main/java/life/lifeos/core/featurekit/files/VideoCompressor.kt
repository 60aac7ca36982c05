package life.lifeos.core.featurekit.files

import java.io.File

/** The platform's local video compressor. */
interface VideoCompressor {
    /** Writes [input] re-encoded into [output] within [maxBytes]; false when it cannot shrink it so. */
    suspend fun compress(input: File, output: File, maxBytes: Long): Boolean
}
