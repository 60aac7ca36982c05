package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Fallback endpoint for a task-source agent; [kind] and [transport] are always encoded. */
@Serializable
data class TaskSourceAgentFallback(
    @EncodeDefault
    val kind: String = "dynamic",
    val oauth: DynamicClientOAuth,
    @EncodeDefault
    val transport: String = "http",
    val url: String,
)
