package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** One model offered in the runtime catalog. */
@Serializable
data class RuntimeModelOption(
    val available: Boolean,
    val id: String,
    val name: String,
    val provider: String,
    val reasoningEfforts: List<RuntimeModelOptionReasoningEffortsItem>? = null,
    val unavailableReason: RuntimeModelOptionUnavailableReason? = null,
)
