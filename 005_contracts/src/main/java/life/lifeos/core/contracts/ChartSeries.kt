/*
 * Serializable named chart series; a null entry in values keeps its position and is serialized as
 * null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ChartSeries(
    @SerialName("name")
    public val name: String,
    @SerialName("values")
    public val values: List<Double?>
)
