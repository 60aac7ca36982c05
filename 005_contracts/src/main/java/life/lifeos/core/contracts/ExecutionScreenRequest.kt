package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Execution screen request; only [site] is required. */
@Serializable
data class ExecutionScreenRequest(
    val expiresAt: String? = null,
    val pilot: Boolean? = null,
    val region: ExecutionScreenRegion? = null,
    val site: String,
    val viewer: String? = null,
)
