/*
 * Serializable holder for three optional token counts, each null when unset.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, input that omits any count still decodes.
 */
@Serializable
data class ExecutionUsage(
    val inputTokens: Double? = null,
    val outputTokens: Double? = null,
    val totalTokens: Double? = null
)
