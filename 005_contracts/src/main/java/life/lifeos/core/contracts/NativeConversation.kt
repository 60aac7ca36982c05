/*
 * Serializable record of one conversation room and its archive flags.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * agentName is always written, even when it is null.
 */
@Serializable
data class NativeConversation(
    @EncodeDefault
    val agentName: String? = null,
    val archivable: Boolean,
    val archived: Boolean,
    val roomId: String,
)
