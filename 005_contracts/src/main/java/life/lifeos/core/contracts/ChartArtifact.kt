/*
 * Serializable chart payload with a title, kind, category labels and series, plus an optional
 * source and unit that stay null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes schemaVersion appear in the output even at its default of 1.
 */
@Serializable
data class ChartArtifact(
    @SerialName("categories") val categories: List<String>,
    @SerialName("kind") val kind: ChartKind,
    @SerialName("schemaVersion") @EncodeDefault val schemaVersion: Long = 1L,
    @SerialName("series") val series: @Serializable(with = TolerantListSerializer::class) List<ChartSeries>,
    @SerialName("source") val source: String? = null,
    @SerialName("title") val title: String,
    @SerialName("unit") val unit: String? = null,
)
