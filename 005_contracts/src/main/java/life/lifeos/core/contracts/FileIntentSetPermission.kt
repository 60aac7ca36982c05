/*
 * Carries a request to give a recipient a role on a file, as a serializable FileIntent whose JSON
 * keys equal the property names; the role goes through FilePermissionRoleSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * file, notify, recipient and role have no defaults, so decoding fails when any is absent; the
 * other fields fall back to null.
 */
@Serializable
data class FileIntentSetPermission(
    @SerialName("discoverable")
    val discoverable: Boolean? = null,
    @SerialName("expiresAt")
    val expiresAt: String? = null,
    @SerialName("file")
    val file: FileRef,
    @SerialName("notify")
    val notify: Boolean,
    @SerialName("recipient")
    val recipient: FileRecipient,
    @SerialName("removeExpiry")
    val removeExpiry: Boolean? = null,
    @SerialName("role")
    @Serializable(with = FilePermissionRoleSerializer::class)
    val role: FilePermissionRole,
) : FileIntent
