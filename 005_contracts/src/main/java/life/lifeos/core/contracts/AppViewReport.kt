/*
 * Serializable report that pairs an AppView with the client's feature list and an optional
 * platform.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only platform has a default, so decoding fails when features or view is missing, while an empty
 * features list is accepted.
 */
@Serializable
data class AppViewReport(
    /** Required. */
    @SerialName("features")
    val features: List<AppClientFeature>,
    /** Optional. */
    @SerialName("platform")
    val platform: AppClientPlatform? = null,
    /** Required. The AppView this report describes. */
    @SerialName("view")
    val view: AppView,
)
