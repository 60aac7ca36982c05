/*
 * Models a webhook profile as an open set: three known values keyed by raw strings, plus Unknown
 * holding any other string unchanged, so unfamiliar input is kept instead of rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryWebhookProfileSerializer::class)
sealed interface RepositoryWebhookProfile {
    val raw: String

    data object GithubHmac : RepositoryWebhookProfile { override val raw = "github_hmac" }
    data object GitlabStandard : RepositoryWebhookProfile { override val raw = "gitlab_standard" }
    data object GitlabLegacy : RepositoryWebhookProfile { override val raw = "gitlab_legacy" }
    data class Unknown(override val raw: String) : RepositoryWebhookProfile

    companion object {
        val known: List<RepositoryWebhookProfile> = listOf(GithubHmac, GitlabStandard, GitlabLegacy)
        /**
         * Matching is exact and case-sensitive, so "GitHub_HMAC" yields Unknown("GitHub_HMAC"),
         * not GithubHmac.
         */
        fun of(raw: String): RepositoryWebhookProfile = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
