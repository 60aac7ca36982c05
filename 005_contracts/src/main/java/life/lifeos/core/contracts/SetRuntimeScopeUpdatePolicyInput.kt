/*
 * Holds the serializable input for setting a scope-level runtime update policy override.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName pins each JSON key, so renaming a property keeps the wire format; override holds a
 * nested RuntimeScopeUpdatePolicyOverride object.
 */
@Serializable
data class SetRuntimeScopeUpdatePolicyInput(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("globalRevision")
    val globalRevision: String,
    @SerialName("override")
    val override: RuntimeScopeUpdatePolicyOverride,
    @SerialName("revision")
    val revision: String,
)
