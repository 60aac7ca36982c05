/*
 * A call signal that carries one ICE candidate for callId; EncodeDefault writes v even when it
 * keeps its default of 1.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class CallSignalIce(
  val callId: String,
  val candidate: CallSignalIceCandidate,
  @EncodeDefault val v: Long = 1L,
) : CallSignal
