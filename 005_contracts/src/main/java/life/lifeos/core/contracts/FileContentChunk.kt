/*
 * Serializable record pairing a text chunk with its offset, hash, total size and version.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class FileContentChunk(
    public val content: String,
    public val offset: Double,
    public val sha256: String,
    public val totalBytes: Double,
    public val version: String,
)
