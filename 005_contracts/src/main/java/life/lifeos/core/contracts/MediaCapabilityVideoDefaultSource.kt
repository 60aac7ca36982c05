/*
 * Represents the video default source as an open set: Tenant, Global and Provider stand for the
 * known raw strings, and Unknown keeps any other string as given, so an unlisted value still maps
 * to an instance with its text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = MediaCapabilityVideoDefaultSourceSerializer::class)
public sealed interface MediaCapabilityVideoDefaultSource {
  public val raw: String

  public data object Tenant : MediaCapabilityVideoDefaultSource { override val raw: String = "tenant" }
  public data object Global : MediaCapabilityVideoDefaultSource { override val raw: String = "global" }
  public data object Provider : MediaCapabilityVideoDefaultSource { override val raw: String = "provider" }

  public data class Unknown(override val raw: String) : MediaCapabilityVideoDefaultSource

  public companion object {
    public val known: List<MediaCapabilityVideoDefaultSource> = listOf(
      Tenant,
      Global,
      Provider,
    )

    /**
     * Matching is exact and case-sensitive: "global" yields Global, while "Global" yields
     * Unknown("Global").
     */
    public fun of(raw: String): MediaCapabilityVideoDefaultSource =
      known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
