/*
 * Holds the fields of a room-creation request for the "lifeos" kind; only clientRequestId must be
 * given.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CreateRoomInputLifeos(
  public val agentId: String? = null,
  public val clientRequestId: String,
  public val `session`: Boolean? = null,
  public val title: String? = null,
) : CreateRoomInput
