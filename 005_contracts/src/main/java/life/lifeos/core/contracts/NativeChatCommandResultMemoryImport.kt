package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Compact memory import result: no source path, preview, text, or chunks. */
@Serializable
data class NativeChatCommandResultMemoryImport(
    @SerialName("contentSha256")
    val contentSha256: String,
    @SerialName("revision")
    val revision: String,
) : NativeChatCommandResult
