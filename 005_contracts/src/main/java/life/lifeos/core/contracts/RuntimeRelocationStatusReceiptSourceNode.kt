/*
 * Serializable name-and-UID pair identifying a node, nested as the actualNode of the relocation
 * status receipt result.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeRelocationStatusReceiptSourceNode(
    val name: String,
    val uid: String,
)
