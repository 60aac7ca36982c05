/*
 * Represents a settings tab as four known singletons plus Unknown, each carrying its raw string,
 * and the companion turns raw strings back into instances.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Открытый enum.
@Serializable(with = AppSettingsTabSerializer::class)
public sealed interface AppSettingsTab {
    public val raw: String
    public data object Personal : AppSettingsTab { override val raw: String = "personal" }
    public data object Subscription : AppSettingsTab { override val raw: String = "subscription" }
    public data object Organizations : AppSettingsTab { override val raw: String = "organizations" }
    public data object Invitations : AppSettingsTab { override val raw: String = "invitations" }
    /**
     * Keeps any unmatched string unchanged, so raw always equals the string that was parsed.
     */
    public data class Unknown(override val raw: String) : AppSettingsTab
    public companion object {
        public val known: List<AppSettingsTab> = listOf(Personal, Subscription, Organizations, Invitations)
        /**
         * Matching is exact and case-sensitive, so "Personal" gives Unknown("Personal"). A tab
         * missing from known also comes back as Unknown.
         */
        public fun of(raw: String): AppSettingsTab = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
