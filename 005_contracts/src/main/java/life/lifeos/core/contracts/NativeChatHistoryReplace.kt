/*
 * Carries a full replacement message list for the history, encoded under mode "replace" by the
 * union serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeChatHistoryReplace(
    val bindingVersion: String,
    val messages: List<NativeChatMessage>,
    val transcriptRevision: String,
) : NativeChatHistory
