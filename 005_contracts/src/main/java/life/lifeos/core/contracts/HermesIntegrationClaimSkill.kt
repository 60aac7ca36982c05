package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Install value and skill URL of an integration claim. */
@Serializable
public data class HermesIntegrationClaimSkill(
    val install: String,
    val url: String,
)
