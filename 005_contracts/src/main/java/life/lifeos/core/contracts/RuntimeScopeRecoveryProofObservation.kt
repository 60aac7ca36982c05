/*
 * Serializable record pairing a pod UID with its connection state, stored under the keys podUid
 * and state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeRecoveryProofObservation(
    @SerialName("podUid")
    val podUid: String,
    @SerialName("state")
    val state: RuntimeScopeRecoveryProofObservationState,
)
