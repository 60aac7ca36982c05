/*
 * Holds a kotlinx.serialization record of numeric tallies, two lists of QaWipeFailure entries and
 * a stalled flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every key is present. Counts are Double, so
 * integer JSON numbers decode too. The totals are stored apart from their lists, not taken from
 * list sizes.
 */
@Serializable
data class QaWipeResult(
    @SerialName("deactivatedWithoutRuntime")
    val deactivatedWithoutRuntime: Double,
    @SerialName("failures")
    val failures: List<QaWipeFailure>,
    @SerialName("failuresTotal")
    val failuresTotal: Double,
    @SerialName("notRequested")
    val notRequested: Double,
    @SerialName("partial")
    val partial: Double,
    @SerialName("pendingWithoutRuntime")
    val pendingWithoutRuntime: Double,
    @SerialName("refused")
    val refused: List<QaWipeFailure>,
    @SerialName("refusedTotal")
    val refusedTotal: Double,
    @SerialName("remaining")
    val remaining: Double,
    @SerialName("retired")
    val retired: Double,
    @SerialName("retiring")
    val retiring: Double,
    @SerialName("stalled")
    val stalled: Boolean,
    @SerialName("total")
    val total: Double,
)
