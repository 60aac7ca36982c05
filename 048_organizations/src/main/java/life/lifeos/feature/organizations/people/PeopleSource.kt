package life.lifeos.feature.organizations.people

import life.lifeos.core.contracts.OrganizationPerson

/**
 * What the picker needs from the directory and the membership list, as a
 * plain struct of functions.
 */
class PeopleSource(
    /**
     * The user ids already in the organization. Read each time the
     * candidates are derived.
     */
    val taken: () -> Set<String>,

    /** The server's people search. */
    val search: suspend (email: String) -> List<OrganizationPerson>,

    /** Adds the person and returns null, or the reason it was refused. */
    val choose: suspend (OrganizationPerson) -> String?,
)
