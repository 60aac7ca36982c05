/*
 * Serializable payload holding one position value, which may be null.
 */
package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable

@Serializable
data class AssignOrganizationPosition(val position: String?)
