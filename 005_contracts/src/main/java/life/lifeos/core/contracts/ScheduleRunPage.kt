package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * nextBefore may be missing from the payload and then decodes as null; runs is required.
 */
@Serializable
public data class ScheduleRunPage(
    @SerialName("nextBefore")
    val nextBefore: String? = null,
    // Entries that fail to decode are skipped instead of failing the whole page.
    @SerialName("runs")
    @Serializable(with = TolerantListSerializer::class)
    val runs: List<ScheduleRunView>,
)
