package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open type for provider values the backend can send — an unknown value must decode to
 * [Unknown], never crash.
 */
@Serializable(with = OAuthProviderSerializer::class)
sealed interface OAuthProvider {
  val raw: String

  data object Google : OAuthProvider {
    override val raw = "google"
  }

  data object Apple : OAuthProvider {
    override val raw = "apple"
  }

  data class Unknown(override val raw: String) : OAuthProvider

  companion object {
    /**
     * New providers must be listed here or they decode as Unknown.
     */
    val known: List<OAuthProvider> = listOf(Google, Apple)

    /**
     * Exact, case-sensitive match; unmatched strings keep their raw text, so they re-encode
     * unchanged.
     */
    fun of(raw: String): OAuthProvider = known.find { it.raw == raw } ?: Unknown(raw)
  }
}
