/*
 * Models the token request body format as an open set of two known singletons plus an Unknown
 * wrapper that keeps any other wire string, so decoding an unrecognized value still yields a
 * value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Body format of an OAuth token request: <code>form</code> or <code>json</code>.
 */
@Serializable(with = LifeosClientOAuthTokenRequestSerializer::class)
sealed interface LifeosClientOAuthTokenRequest {
  val raw: String
  data object Form : LifeosClientOAuthTokenRequest { override val raw get() = "form" }
  data object Json : LifeosClientOAuthTokenRequest { override val raw get() = "json" }
  data class Unknown(override val raw: String) : LifeosClientOAuthTokenRequest
  companion object {
    /**
     * A new known variant must be listed here, or of will wrap its raw string in Unknown.
     */
    val known: List<LifeosClientOAuthTokenRequest> = listOf(Form, Json)
    /**
     * The match is exact and case-sensitive, so "form" gives Form while "FORM" gives
     * Unknown("FORM").
     */
    fun of(raw: String): LifeosClientOAuthTokenRequest =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}
