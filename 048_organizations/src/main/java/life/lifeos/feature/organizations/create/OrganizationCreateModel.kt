/*
 * Holds the typed organisation name, an in-progress flag and a failure message in a StateFlow, and
 * runs one create request at a time. create() normalises the name, marks the state as creating and
 * submits through environment.intents with a request id. It then either reports success and
 * navigates to the new organisation, or records a failure message. The creating flag makes name
 * edits and new create calls do nothing until the finally block clears it.
 */
package life.lifeos.feature.organizations.create

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.OrganizationInfo
import life.lifeos.core.navigation.OrganizationRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.organizations.rules.CreateOrganization
import life.lifeos.feature.organizations.rules.OrganizationNaming
import life.lifeos.feature.organizations.support.Attempt
import life.lifeos.feature.organizations.support.OrganizationsEnvironment

/** The state holder behind naming a new organisation and entering it once created. */
internal class OrganizationCreateModel(
    private val environment: OrganizationsEnvironment,
) {
    data class State(
        val name: String = "",
        val creating: Boolean = false,
        val failure: String? = null,
    ) {
        /**
         * False while a request runs, or whenever OrganizationNaming.normalized returns null for
         * the current name.
         */
        val canCreate: Boolean get() = !creating && OrganizationNaming.normalized(name) != null
    }

    private val mutableState = MutableStateFlow(State())
    private val reporter = environment.reporter
    val state: StateFlow<State> = mutableState.asStateFlow()

    fun editName(name: String) {
        // Edits made while creating are dropped; longer input is cut to its first 100 characters,
        // so 120 typed characters keep 100.
        if (!state.value.creating) mutableState.update { it.copy(name = name.take(100)) }
    }

    suspend fun create() {
        // The normalised name, not the raw text, is what gets sent; a null result returns without
        // touching state.
        val name = OrganizationNaming.normalized(state.value.name) ?: return
        if (state.value.creating) return
        mutableState.update { it.copy(creating = true, failure = null) }
        try {
            // Cancellation propagates; any other failure becomes a refused attempt.
            when (
                val attempt = try {
                    Attempt.Done(submit(name))
                } catch (cancelled: CancellationException) {
                    // Rethrown before the generic Exception catch, so cancellation is never turned
                    // into a Refused attempt.
                    throw cancelled
                } catch (error: Exception) {
                    Attempt.Refused(ApiError.wrap(error))
                }
            ) {
                is Attempt.Done -> created(attempt.value)
                is Attempt.Refused -> {
                    val failure = reporter.failed("organization_create_failed", attempt.failure)
                    // A failure the reporter marks as cancellation leaves failure null, so no
                    // message is shown.
                    if (!failure.isCancellation) mutableState.update { it.copy(failure = reporter.message(failure)) }
                }
            }
        } finally {
            // Runs after success, refusal and cancellation alike, so creating never stays true.
            mutableState.update { it.copy(creating = false) }
        }
    }

    /**
     * The lambda receives the requestId from intents.submit and forwards it as clientRequestId.
     */
    private suspend fun submit(name: String) = environment.intents.submit(CREATE_SCOPE, name) { requestId ->
        environment.organizations.create(CreateOrganization(name = name, clientRequestId = requestId))
    }

    private fun created(organization: OrganizationInfo) {
        reporter.done("organization_created", mapOf("organizationId" to organization.id))
        // Without a navigator the success is still reported but nothing navigates; otherwise
        // back() runs before the organisation route is pushed.
        with(environment.navigator() ?: return) {
            back()
            push(OrganizationRoute(organization.id))
        }
    }

    private companion object {
        const val CREATE_SCOPE = "organization.create"
    }
}
