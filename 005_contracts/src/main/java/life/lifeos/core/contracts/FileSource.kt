/*
 * Holds one file source as a serializable record whose JSON keys are pinned by SerialName, so
 * renaming a Kotlin property leaves the wire format unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only accountId and failureCode have defaults, so they may be absent or null in input, while
 * decoding input that omits any other field fails.
 */
@Serializable
data class FileSource(
    @SerialName("accountId")
    val accountId: String? = null,
    @SerialName("actions")
    val actions: List<FileAction>,
    @SerialName("failureCode")
    val failureCode: String? = null,
    @SerialName("generation")
    val generation: String,
    @SerialName("id")
    val id: String,
    @SerialName("limits")
    val limits: FileLimits,
    @SerialName("provider")
    val provider: FileProvider,
    @SerialName("roots")
    val roots: List<FileRoot>,
    @SerialName("state")
    val state: FileSourceState,
    @SerialName("title")
    val title: String,
    @SerialName("updatedAt")
    val updatedAt: String,
)
