/*
 * One ICE candidate string with optional sdpMLineIndex and sdpMid; EncodeDefault writes their null
 * defaults instead of leaving them out.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class CallSignalIceCandidate(
  val candidate: String,
  @EncodeDefault val sdpMLineIndex: Long? = null,
  @EncodeDefault val sdpMid: String? = null,
)
