/*
 * Represents a wire string as a sealed kind: known values become singletons, and any other string
 * is kept verbatim in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open provider-kind discriminator; raw values that match no known kind map to [Unknown]. */
@Serializable(with = RepositoryOAuthRegistrationApplicationKindSerializer::class)
sealed interface RepositoryOAuthRegistrationApplicationKind {
  val raw: String

  data object OauthApp : RepositoryOAuthRegistrationApplicationKind {
    override val raw: String = "oauth_app"
  }

  data object GithubApp : RepositoryOAuthRegistrationApplicationKind {
    override val raw: String = "github_app"
  }

  data class Unknown(override val raw: String) : RepositoryOAuthRegistrationApplicationKind

  companion object {
    /**
     * A new kind left out of this list decodes as Unknown.
     */
    val known: List<RepositoryOAuthRegistrationApplicationKind> =
        listOf(OauthApp, GithubApp)

    /**
     * The match is exact and case-sensitive: "github_app" gives GithubApp, while "GitHub_App"
     * gives Unknown("GitHub_App").
     */
    fun of(raw: String): RepositoryOAuthRegistrationApplicationKind =
        known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
