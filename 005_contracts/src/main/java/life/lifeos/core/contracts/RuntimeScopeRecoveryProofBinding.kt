/*
 * A serializable value of four strings; data-class equality needs all four to match.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeRecoveryProofBinding(
    val credentialGeneration: String,
    val integrationId: String,
    val replacementGeneration: String,
    val replacementRevision: String,
)
