package life.lifeos.feature.organizations.people

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.contracts.OrganizationRole
import life.lifeos.core.navigation.OrganizationPeopleRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.organization.OrganizationScope
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.LoadPhase
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.reloading
import life.lifeos.feature.organizations.support.value

/**
 * Loads an organisation's roster (its name and who is already in it) and backs the search for
 * people to add to it.
 */
class PeopleModel(
    route: OrganizationPeopleRoute,
    environment: OrganizationsEnvironment,
) {
    private val scope = OrganizationScope(route.organizationId, environment)

    /**
     * Starts as Loading, so memberIds reads an empty set until a roster has loaded.
     */
    private val mutableState = MutableStateFlow<LoadPhase<Roster>>(LoadPhase.Loading)
    val phase: StateFlow<LoadPhase<Roster>> = mutableState.asStateFlow()

    /** The search for people to add, given the member ids of the current roster. */
    val search: PeopleSearchModel = PeopleSearchModel(
        PeopleSource(
            taken = { phase.value.value?.memberIds ?: emptySet() },
            search = ::people,
            choose = ::add,
        ),
    )

    suspend fun load() {
        reloading(
            { transform -> mutableState.update(transform) },
            { scope.failed("organization_people_roster_failed", it) },
            { roster() },
        )
    }

    private suspend fun roster(): Roster {
        // Null when the organisation is not among those access returns; the members still load.
        val organization = scope.api.access().organizations
            .firstOrNull { it.id == scope.organizationId }
            ?.name
        return Roster(
            organization = organization,
            memberIds = scope.api.members(scope.organizationId).mapTo(HashSet()) { it.userId },
        )
    }

    /** People matching the query, searched within the organisation. */
    suspend fun people(query: String): List<OrganizationPerson> =
        when (val result = try {
            // Cancellation is rethrown ahead of the general catch so a cancelled search stops the
            // coroutine instead of becoming a failure.
            Attempt.Done(scope.api.people(scope.organizationId, query))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            // Failures end in the exception from scope.failed, so callers of people get a throw,
            // unlike add, which returns a message.
            Attempt.Refused(ApiError.wrap(error))
        }) {
            is Attempt.Done -> result.value
            is Attempt.Refused -> throw scope.failed("organization_people_failed", result.failure)
        }

    /**
     * Adds a person as a member, navigating back when it succeeds. Returns null on success and the
     * error message otherwise.
     */
    suspend fun add(person: OrganizationPerson): String? =
        when (val result = try {
            scope.api.assign(OrganizationRole.Member, person.userId, scope.organizationId)
            Attempt.Done(Unit)
        } catch (cancelled: CancellationException) {
            // Rethrown for the same reason as in people.
            throw cancelled
        } catch (error: Exception) {
            // When scope.message gives null, the generic unknown-error text is used, so a failed
            // add never returns null.
            Attempt.Refused(ApiError.wrap(error))
        }) {
            is Attempt.Done -> {
                scope.done("organization_member_added")
                // Runs only after the success notice; with no navigator, nothing navigates and
                // null is still returned.
                scope.environment.navigator()?.back()
                null
            }
            is Attempt.Refused -> scope.message("organization_member_add_failed", result.failure)
                ?: scope.reporter.text(StringKeys.errorUnknown)
        }

    data class Roster(
        val organization: String?,
        /** Who is already in the organisation. */
        val memberIds: Set<String>,
    )
}
