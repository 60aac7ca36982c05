/*
 * Marks the history as unchanged, keeping only binding version and transcript revision, with no
 * messages.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeChatHistoryUnchanged(
    val bindingVersion: String,
    val transcriptRevision: String,
) : NativeChatHistory
