package life.lifeos.feature.telegram.newchat

/**
 * The whole sheet state: the current [step], the contacts list state, a [filter] applied to the
 * contacts ("" = no narrowing), the [address] typed on the find step and the three creation forms.
 * [busy] is set while a write is running.
 */
data class NewChatState(
    val step: NewChatStep = NewChatStep.Contacts,
    val filter: String = "",
    val contacts: Contacts = Contacts.Loading,
    val address: String = "",
    val title: String = "",
    val about: String = "",
    val members: List<String> = emptyList(),
    val form: ContactForm = ContactForm(),
    val busy: Boolean = false,
    val error: String? = null,
    /** Whether [error] stems from being offline rather than a refusal. */
    val errorOffline: Boolean = false,
) {
    /** Group is creatable: a named group with at least one member. */
    val groupReady: Boolean get() = title.isNotBlank() && members.isNotEmpty()

    /** The group has reached [GROUP_MEMBERS_LIMIT] members. */
    val groupFull: Boolean get() = members.size >= GROUP_MEMBERS_LIMIT

    /** Channel is creatable with a name. */
    val channelReady: Boolean get() = title.isNotBlank()

    /** Contact is creatable with a phone and a first name. */
    val contactReady: Boolean get() = form.phone.isNotBlank() && form.firstName.isNotBlank()

    /**
     * groupFull turns true at exactly 20 members, and groupReady needs at least one, so a
     * creatable group holds 1 to 20 picked members. This state only reads the limit; nothing here
     * trims members beyond it.
     */
    companion object {
        /** Most members a group can be created with. */
        const val GROUP_MEMBERS_LIMIT = 20
    }
}
