package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** One step of the teardown: its [name], when it happened ([at]) and
 * whether it is [done]. */
@Serializable
public data class TenantDecommissionStepFact(
    @EncodeDefault val at: String? = null,
    val done: Boolean,
    val name: TenantDecommissionStep,
)
