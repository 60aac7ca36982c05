package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** One tenant in the administration list; a null email shows the id instead. */
@Serializable
data class ManagedTenant(
    val active: Boolean,
    val createdAt: String,
    val email: String? = null,
    val id: String,
    val name: String,
)
