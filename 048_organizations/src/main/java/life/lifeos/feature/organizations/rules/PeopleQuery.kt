package life.lifeos.feature.organizations.rules

import life.lifeos.core.contracts.OrganizationPerson

/**
 * Rules for searching people to add to an organization.
 */
internal object PeopleQuery {
    /** The shortest trimmed query that is searched. */
    const val MINIMUM_LENGTH = 2

    /** The longest query that is sent. */
    const val MAXIMUM_LENGTH = 100

    /** Whether the trimmed query is long enough to search. */
    fun searchable(raw: String): Boolean = raw.trim().length >= MINIMUM_LENGTH

    /** A query cut to the maximum length. */
    fun clipped(raw: String): String = raw.take(MAXIMUM_LENGTH)

    /**
     * People to offer to add: everybody whose user id is not already in [taken].
     */
    fun candidates(people: List<OrganizationPerson>, taken: Set<String>): List<OrganizationPerson> =
        people.filter { person -> !taken.contains(person.userId) }
}
