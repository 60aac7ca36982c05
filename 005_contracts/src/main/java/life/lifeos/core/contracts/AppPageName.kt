/*
 * Models app page names as a fixed set of known pages plus an Unknown fallback, so every string
 * maps to a value whose raw is that same string. The of function scans known for an exact,
 * case-sensitive match, and the custom serializer converts through of and raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AppPageNameSerializer::class)
sealed interface AppPageName {
  val raw: String

  data object Chats : AppPageName { override val raw = "chats" }
  data object Tasks : AppPageName { override val raw = "tasks" }
  data object Studio : AppPageName { override val raw = "studio" }
  data object Scenarios : AppPageName { override val raw = "scenarios" }
  data object Capabilities : AppPageName { override val raw = "capabilities" }
  data object Agents : AppPageName { override val raw = "agents" }
  data object Contacts : AppPageName { override val raw = "contacts" }
  data object Skills : AppPageName { override val raw = "skills" }
  data object Telegram : AppPageName { override val raw = "telegram" }
  data object Mail : AppPageName { override val raw = "mail" }
  data object Settings : AppPageName { override val raw = "settings" }
  data object Notifications : AppPageName { override val raw = "notifications" }
  data object Files : AppPageName { override val raw = "files" }
  data object Tools : AppPageName { override val raw = "tools" }
  data object Menu : AppPageName { override val raw = "menu" }
  /**
   * Holds any text that matches no known page, for example of("Chats") gives Unknown("Chats").
   */
  data class Unknown(
    override val raw: String,
  ) : AppPageName

  companion object {
    /**
     * A new page object must also be listed here, or of maps its text to Unknown.
     */
    val known: List<AppPageName> = listOf(Chats, Tasks, Studio, Scenarios, Capabilities, Agents, Contacts, Skills, Telegram, Mail, Settings, Notifications, Files, Tools, Menu)

    // Values that match no known page are kept as Unknown.
    fun of(raw: String): AppPageName = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

  }
}
