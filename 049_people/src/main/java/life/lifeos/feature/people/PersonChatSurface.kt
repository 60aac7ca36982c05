package life.lifeos.feature.people

/**
 * The person card's chat surface: its tag prefix and notice host, chosen by whether the person
 * is a saved contact.
 */
enum class PersonChatSurface(
    private val prefix: String,
    /** Tag of the surface's notice host. */
    val noticeTag: String,
) {
    /** A person who is not a saved contact. */
    Person("person-card-menu", "person-card-notice"),

    /** A saved contact. */
    Contact("contact-card", "contact-card-chat-notice"),
    /**
     * Ends the entry list so the members below can follow.
     */
    ;

    /** Mute and unmute are alternates: exactly one row, tagged by the current mode. */
    fun muteTag(muted: Boolean): String = "$prefix-${if (muted) "unmute" else "mute"}"

    /** The pin row's tag. */
    val pinTag: String get() = "$prefix-pin"

    /**
     * of(true) gives Contact, whose muteTag(true) is "contact-card-unmute" and pinTag
     * "contact-card-pin".
     */
    companion object {
        fun of(inContacts: Boolean): PersonChatSurface = if (inContacts) Contact else Person
    }
}
