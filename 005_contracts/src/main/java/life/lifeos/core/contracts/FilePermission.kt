/*
 * Describes one permission entry on a file as a kotlinx.serialization record, with each JSON key
 * named the same as its property and role and type decoded by their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null and may be absent, but decoding fails without editable, id,
 * inherited, removable, role or type, which have no default.
 */
@Serializable
data class FilePermission(
  @SerialName("address")
  val address: String? = null,
  @SerialName("discoverable")
  val discoverable: Boolean? = null,
  @SerialName("editable")
  val editable: Boolean,
  @SerialName("expiresAt")
  val expiresAt: String? = null,
  @SerialName("id")
  val id: String,
  @SerialName("inherited")
  val inherited: Boolean,
  @SerialName("inheritedFrom")
  val inheritedFrom: String? = null,
  @SerialName("name")
  val name: String? = null,
  @SerialName("pendingOwner")
  val pendingOwner: Boolean? = null,
  @SerialName("removable")
  val removable: Boolean,
  @SerialName("role")
  @Serializable(with = FilePermissionRoleSerializer::class)
  val role: FilePermissionRole,
  @SerialName("type")
  @Serializable(with = FileRecipientTypeSerializer::class)
  val type: FileRecipientType
)
