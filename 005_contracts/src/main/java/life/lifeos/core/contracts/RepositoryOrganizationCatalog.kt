/*
 * Serializable value describing one organization's repositories and publications, plus whether the
 * caller may configure them.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Because displayName defaults to null, decoding accepts input that omits it; every other field is
 * required.
 */
@Serializable
data class RepositoryOrganizationCatalog(
    val canConfigure: Boolean,
    val displayName: String? = null,
    val organizationId: String,
    val publications: List<RepositoryPublication>,
    val repositories: List<RepositoryBinding>,
)
