/*
 * Serializable record holding numeric counters and a list of QaWipeFailure entries, with each
 * property bound by SerialName to a JSON key of the same name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nothing here ties failuresTotal to failures.size or the counters to total, so decoded values are
 * kept exactly as received.
 */
@Serializable
data class QaWipeSummary(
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
  @SerialName("retired")
  val retired: Double,
  @SerialName("retiring")
  val retiring: Double,
  @SerialName("total")
  val total: Double,
)
