/*
 * Groups account, organization catalog, provider offer and repository binding lists into one
 * object that kotlinx.serialization can encode and decode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RepositoryOverview(
    val accounts: List<RepositoryAccount>,
    val organizations: List<RepositoryOrganizationCatalog>,
    val providers: List<RepositoryProviderOffer>,
    val repositories: List<RepositoryBinding>,
)
