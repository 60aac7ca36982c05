package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Every person the viewer has blocked: a complete set. */
@Serializable
data class BlockedPeopleList(
    val people: List<BlockedPerson>,
)
