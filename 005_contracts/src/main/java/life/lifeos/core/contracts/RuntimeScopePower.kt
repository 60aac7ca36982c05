/*
 * Serializable power record: a required state plus changedAt and wakeAt strings that are encoded
 * even when left null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopePower (
    @EncodeDefault
    val changedAt: String? = null,
    val state: RuntimeScopePowerState,
    @EncodeDefault
    val wakeAt: String? = null,
)
