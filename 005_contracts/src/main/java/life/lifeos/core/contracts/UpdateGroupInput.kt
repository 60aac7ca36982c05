package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A group's new title and description; a null field is left as it is. */
@Serializable
data class UpdateGroupInput(
    val description: String? = null,
    val title: String? = null,
)
