package life.lifeos.feature.organizations.rules

import life.lifeos.core.contracts.OrganizationPerson

/**
 * One search response and the query that produced it.
 */
data class PeopleAnswer(
    val query: String,
    val people: List<OrganizationPerson>,
) {
    /**
     * The answer to [current], or nothing while it still answers a different question.
     */
    fun people(current: String): List<OrganizationPerson>? = if (current == query) people else null
}
