/*
 * Serializable record of a pod UID, its actual node, and an observation time kept as a plain
 * string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeRelocationStatusReceiptResult(
    val actualNode: RuntimeRelocationStatusReceiptSourceNode,
    val observedAt: String,
    val podUid: String,
)
