/*
 * Holds one serializable audit record with required action, createdAt and id strings and optional
 * actor and target fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Null actorUserId and targetId are still encoded; other null defaults are dropped unless the
 * format encodes defaults.
 */
@Serializable
data class AdministrationAuditEntry(
    val action: String,
    val actorName: String? = null,
    @EncodeDefault
    val actorUserId: String? = null,
    val createdAt: String,
    val id: String,
    @EncodeDefault
    val targetId: String? = null,
    val targetName: String? = null,
    val targetTenantId: String? = null,
)
