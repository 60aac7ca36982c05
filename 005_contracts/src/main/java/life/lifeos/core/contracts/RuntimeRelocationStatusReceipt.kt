/*
 * Holds one serializable status record for a runtime relocation operation, combining timestamps,
 * identifiers, nested PVC and source-node objects, and an optional result.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeRelocationStatusReceipt(
    val acceptedAt: String,
    @EncodeDefault val accountingSchemaVersion: Double? = null,
    @EncodeDefault val config: String? = null,
    val deploymentUid: String,
    val maintenanceAt: String,
    val operationId: String,
    val pvc: RuntimeRelocationStatusReceiptPvc,
    val release: String,
    @EncodeDefault val result: RuntimeRelocationStatusReceiptResult? = null,
    val sourceNode: RuntimeRelocationStatusReceiptSourceNode,
    val sourcePodUid: String,
    @Serializable(with = RuntimeRelocationStatusReceiptStatusSerializer::class)
    val status: RuntimeRelocationStatusReceiptStatus,
    @EncodeDefault val terminalAt: String? = null,
)
