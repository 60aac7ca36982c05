/*
 * Pairs a binding and an observation in one kotlinx-serializable record.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeRecoveryProof(
    val binding: RuntimeScopeRecoveryProofBinding,
    val observation: RuntimeScopeRecoveryProofObservation,
)
