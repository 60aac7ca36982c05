/*
 * Holds a list of organization people in one serializable object.
 */
package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.OrganizationPerson

/**
 * The list is serialized under its property name, people.
 */
@Serializable
internal data class OrganizationPeopleList(
    val people: List<OrganizationPerson>,
)
