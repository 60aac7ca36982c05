/*
 * Holds the serializable outcome of one repository command, tied to an account, binding and client
 * request, with its state and recorded steps.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryCommandReceipt(
    @SerialName("accountGeneration") val accountGeneration: Long,
    @SerialName("accountId") val accountId: String,
    @SerialName("actualCommit") @EncodeDefault val actualCommit: String? = null,
    @SerialName("bindingId") val bindingId: String,
    @SerialName("checkedAt") val checkedAt: String,
    @SerialName("clientRequestId") val clientRequestId: String,
    @SerialName("externalState") @EncodeDefault val externalState: String? = null,
    @SerialName("nativeReceiptId") @EncodeDefault val nativeReceiptId: String? = null,
    @SerialName("nativeUrl") @EncodeDefault val nativeUrl: String? = null,
    @SerialName("operation") val operation: String,
    @SerialName("reasonCode") @EncodeDefault val reasonCode: String? = null,
    @SerialName("resource") @EncodeDefault val resource: RepositoryResourceRef? = null,
    @SerialName("state") @Serializable(with = RepositoryCommandStateSerializer::class) val state: RepositoryCommandState,
    @SerialName("steps") val steps: List<RepositoryCommandStep>
)
