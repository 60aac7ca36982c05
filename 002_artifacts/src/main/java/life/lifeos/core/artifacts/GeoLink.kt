package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * An outbound link to an external map provider.
 */
@Immutable
data class GeoLink(val provider: String, val label: String, val url: String) {
  /**
   * Prefers the localized provider name and falls back to the label the answer sent.
   */
  fun name(localizer: Localizer): String = nameKey(provider)?.let(localizer::text) ?: label

  /**
   * Provider ids match case-sensitively; "Google" gets no key.
   */
  companion object {
    /** Null for a provider the shared localized words cannot name; [GeoLink.label] shows for it. */
    fun nameKey(provider: String) =
      when (provider) {
        "google" -> StringKeys.conversationPlacesLinkGoogle
        "yandex" -> StringKeys.conversationPlacesLinkYandex
        "2gis" -> StringKeys.conversationPlacesLink2gis
        "apple" -> StringKeys.conversationPlacesLinkApple
        else -> null
      }
  }
}
