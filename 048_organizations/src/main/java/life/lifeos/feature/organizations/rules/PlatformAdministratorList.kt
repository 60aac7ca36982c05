package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.PlatformAdministrator

/** A serializable list of platform administrators. */
@Serializable
internal data class PlatformAdministratorList(
    val administrators: List<PlatformAdministrator>,
)
