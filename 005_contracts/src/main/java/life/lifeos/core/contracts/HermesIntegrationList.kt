package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** List of Hermes integrations. */
@Serializable
public data class HermesIntegrationList(
    val integrations: List<HermesIntegration>,
)
