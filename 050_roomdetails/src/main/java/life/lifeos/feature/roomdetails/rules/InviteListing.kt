package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.network.ApiError

/**
 * Which people the invite-room picker lists, and which of them may be chosen.
 *
 * Selected users missing from the base list are carried in after it, unless a
 * search is running. Users the invitation would not reach stay listed but are
 * marked unchoosable and sorted after the reachable ones.
 */
class InviteListing(
    private val listed: List<PersonSummary>,
    private val selected: List<PersonSummary>,
    private val barriers: Barriers,
) {

    /** Users who cannot receive the invitation, by why they cannot. */
    class Barriers(
        val memberIds: Set<String>,
        val waitingIds: Set<String>,
        val refusals: Map<String, ApiError>,
    )

    fun rows(searching: Boolean): List<PersonSummary> {
        /**
         * Selections are matched by id, not equality; during a search, selections absent from the
         * list are not carried in.
         */
        val carried = if (searching) emptyList() else selected.filter { s -> listed.none { it.id == s.id } }
        val all = listed + carried
        /**
         * partition keeps each group's order, so reachable users keep list order with carried
         * selections after them, and likewise among the unreachable.
         */
        val (reachable, unreachable) = all.partition { unavailability(it) == null }
        return reachable + unreachable
    }

    /**
     * Checks run in order: a member who was also refused or is waiting reports Member, and a
     * refusal outranks Waiting.
     */
    fun unavailability(person: PersonSummary): Unavailability? = when {
        person.id in barriers.memberIds -> Unavailability.Member
        barriers.refusals[person.id] != null -> Unavailability.Refused(barriers.refusals.getValue(person.id))
        person.id in barriers.waitingIds -> Unavailability.Waiting
        else -> null
    }

    /**
     * Members show as marked though toggled never adds them to the selection.
     */
    fun isMarked(person: PersonSummary): Boolean = unavailability(person) == Unavailability.Member || isSelected(person)

    fun isSelected(person: PersonSummary): Boolean = selected.any { it.id == person.id }

    /**
     * Deselecting is checked first, so a selected user who has become unavailable can still be
     * removed.
     */
    fun toggled(person: PersonSummary): List<PersonSummary> = when {
        isSelected(person) -> selected.filter { it.id != person.id }
        unavailability(person) != null -> selected
        else -> selected + person
    }
}
