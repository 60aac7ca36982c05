/*
 * Serializable organization variant of RepositoryScope, keyed by organizationId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryScopeOrganization(
    val organizationId: String,
) : RepositoryScope
