package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The ceiling's ruling: the granted ceiling, or a classified fault. */
@Serializable
internal data class ExternalAgentCeilingVerdict(
    @SerialName("ceiling")
    val ceiling: ExternalAgentCeiling? = null,
    @SerialName("fault")
    val fault: ExternalAgentCeilingFault? = null,
    @SerialName("ok")
    val ok: Boolean,
)
