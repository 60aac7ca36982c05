/*
 * Serializable anomaly page; @EncodeDefault writes keyCount and observedAt to the output even when
 * they are null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ProviderKeyAnomalyPage(
    val anomalies: List<ProviderKeyAnomaly>,
    @EncodeDefault
    val keyCount: Double? = null,
    @EncodeDefault
    val observedAt: String? = null,
)
