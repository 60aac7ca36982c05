/*
 * Models connector categories as an open set: five fixed objects each carry a wire string, and any
 * other string is kept as Unknown holding it unchanged. The function of looks a string up in
 * known, and the custom serializer decodes through it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Categories a connector may serve. Raw values outside the known set are
 * kept as [Unknown].
 */
@Serializable(with = ConnectorCategorySerializer::class)
public sealed interface ConnectorCategory {
    public val raw: String

    public data object MailAndMeetings : ConnectorCategory {
        override val raw: String get() = "mail_and_meetings"
    }

    public data object ClientsAndSales : ConnectorCategory {
        override val raw: String get() = "clients_and_sales"
    }

    public data object DocumentsAndFiles : ConnectorCategory {
        override val raw: String get() = "documents_and_files"
    }

    public data object TasksAndProjects : ConnectorCategory {
        override val raw: String get() = "tasks_and_projects"
    }

    public data object SocialMedia : ConnectorCategory {
        override val raw: String get() = "social_media"
    }

    /**
     * Two Unknown values with the same raw are equal, but an Unknown("social_media") built
     * directly is not equal to SocialMedia.
     */
    public data class Unknown(override val raw: String) : ConnectorCategory

    public companion object {
        /**
         * This list is the lookup table for of, so a new category missing from it decodes as
         * Unknown.
         */
        public val known: List<ConnectorCategory> = listOf(
            MailAndMeetings,
            ClientsAndSales,
            DocumentsAndFiles,
            TasksAndProjects,
            SocialMedia,
        )

        /**
         * Matches exactly and case-sensitively: "social_media" gives SocialMedia, while
         * "Social_Media" or "crm" gives Unknown.
         */
        public fun of(raw: String): ConnectorCategory = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
