/*
 * Serializable payload holding a new organization's name and client request identifier.
 */
package life.lifeos.feature.organizations.rules

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrganization(val name: String, val clientRequestId: String)
