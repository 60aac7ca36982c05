/*
 * Serializable payload carrying an account id, a client request id and a list of native repository
 * ids, each stored under a serial name matching its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateRepositoryPublication(
    @SerialName("accountId")
    val accountId: String,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("nativeRepositoryIds")
    val nativeRepositoryIds: List<String>,
)
