/*
 * Maps a service id to what the UI shows for it: an icon from a fixed table, and texts looked up
 * in the string catalog under a key built from the id and a field. Unknown ids still get a plug
 * icon and a name made from the id, while the optional texts come back null.
 */
package life.lifeos.core.featurekit.connectors

import life.lifeos.core.contracts.ConnectorCategory
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey

/** How a connected service is marked: its icon, its name and its texts, by service id. */
object ConnectorMarks {
    private val glyphs = mapOf(
        "gmail" to IconName.MAIL,
        "telegram" to IconName.TELEGRAM,
        "whatsapp" to IconName.WHATSAPP,
        "instagram" to IconName.INSTAGRAM,
        "github" to IconName.GITHUB,
        "gitlab" to IconName.GITLAB,
        "jira" to IconName.JIRA,
        "linear" to IconName.LINEAR,
        "google_drive" to IconName.GOOGLE_DRIVE,
        "google_calendar" to IconName.CALENDAR,
        "slack" to IconName.MESSAGES,
    )

    /** The service's icon; a plug for a service this build does not know. */
    fun glyph(serviceId: String): IconName = glyphs[serviceId] ?: IconName.PLUG

    /** The catalog text `conversationArtifacts.connector.<id>.<field>`, or null when the catalog has none. */
    fun serviceText(localizer: Localizer, serviceId: String, field: String): String? =
        StringKey("conversationArtifacts.connector.$serviceId.$field").takeIf { it in localizer }?.let(localizer::text)

    /** The service's name; its id, capitalised, when the catalog has no name for it. */
    fun name(localizer: Localizer, serviceId: String): String =
        serviceText(localizer, serviceId, "name") ?: serviceId.replaceFirstChar { it.uppercase() }

    /** What the service gives the agents, or null when the catalog says nothing. */
    fun about(localizer: Localizer, serviceId: String): String? = serviceText(localizer, serviceId, "about")

    /** The title of a connector category. */
    fun categoryTitleKey(category: ConnectorCategory): StringKey =
        StringKey("conversationArtifacts.connector.category.${category.raw}")
}
