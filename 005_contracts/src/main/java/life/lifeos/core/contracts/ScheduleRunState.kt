/*
 * Holds the serializable state of a scheduled run, with each JSON key fixed by SerialName and two
 * fields encoded through their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is experimental, hence the opt-in; it makes null optional fields appear as
 * explicit nulls in the output instead of being dropped, while recreate and state have no
 * defaults, so decoding fails if either is absent.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ScheduleRunState(
  @SerialName("messageId")
  @EncodeDefault
  val messageId: String? = null,
  @SerialName("outcome")
  @EncodeDefault
  @Serializable(with = ScheduleRunStateOutcomeSerializer::class)
  val outcome: ScheduleRunStateOutcome? = null,
  @SerialName("reason")
  @EncodeDefault
  val reason: String? = null,
  @SerialName("recreate")
  val recreate: Boolean,
  @SerialName("roomId")
  @EncodeDefault
  val roomId: String? = null,
  @SerialName("runId")
  @EncodeDefault
  val runId: String? = null,
  @SerialName("state")
  @Serializable(with = ScheduleRunStateKindSerializer::class)
  val state: ScheduleRunStateKind,
)
