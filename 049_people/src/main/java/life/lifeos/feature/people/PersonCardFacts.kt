package life.lifeos.feature.people

import life.lifeos.core.contracts.PersonDetail

/**
 * The precomputed facts the person card paints: the alias headline swap and which rows apply.
 * Pure, so it can be tested without a Compose graph.
 */
class PersonCardFacts(val person: PersonDetail, alias: String?) {
    /** The stored alias, trimmed — blank reads as "no alias". */
    val alias: String? = ContactAlias.normalized(alias)

    /**
     * The alias is already trimmed and null when blank, so a whitespace-only alias falls back to
     * displayName.
     */
    val shownName: String
        get() = alias ?: person.displayName

    /** The `Original:` row — present only while an alias swaps the headline. */
    val originalName: String?
        get() = if (alias == null) null else person.displayName

    /** The `@handle` text — null when the person has none. */
    val handleText: String?
        get() = person.handle?.let { "@$it" }

    /** Outgoing actions are not meaningful toward self. */
    val canWrite: Boolean
        get() = !person.isSelf

    /** The prefer-chat row is not offered for self. */
    val canPreferChat: Boolean
        get() = !person.isSelf

    /**
     * Tracks handleText: the copy row shows exactly when there is a handle to show.
     */
    val canCopyHandle: Boolean
        get() = person.handle != null

    /** Self is the one person that is never kept as a contact. */
    val canKeepContact: Boolean
        get() = !person.isSelf

    /** Everyone except self can be blocked. */
    val canBlock: Boolean
        get() = !person.isSelf

    /** Only a saved contact other than self has an editable alias. */
    val editsAlias: Boolean
        get() = !person.isSelf && person.inContacts

    /** A person carrying an avatar opens the enlargeable photo viewer. */
    val opensPhoto: Boolean
        get() = person.avatarRevision != null
}
