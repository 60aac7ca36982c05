/*
 * Keeps one tenant's subscription editing state in a single StateFlow that loading, editing and
 * saving all update. load fetches the tenant's assignment and the plan catalogue together and
 * turns them into the draft and the plan options. The edit methods rewrite the draft through one
 * helper that drops changes while a save is running. save sends the draft, rebuilds it from the
 * server's reply and always clears the saving flag. Failures go to the reporter and reach the
 * state only when they are not cancellations.
 */
package life.lifeos.feature.administration.subscription

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.contracts.TenantSubscriptionStatus
import life.lifeos.core.format.ServerDate
import life.lifeos.core.network.ApiError
import life.lifeos.feature.administration.rules.SubscriptionDraft
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.AdministrationReporter
import life.lifeos.feature.administration.support.Attempt
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.value

/**
 * Holds the subscription draft of one tenant, the plan catalogue it is chosen from, and
 * whether the screen is saving.
 *
 * Edits are ignored while a save is in flight.
 */
public class SubscriptionEditorModel(
    private val tenantId: String,
    private val environment: AdministrationEnvironment,
) {
    private val reporter: AdministrationReporter = environment.reporter
    /**
     * Extra fields attached to every reporter event, so each note or failure names the tenant.
     */
    private val fields: Map<String, String> = mapOf("tenant" to tenantId)

    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    public data class State(
        public val phase: LoadPhase<List<SubscriptionPlan>> = LoadPhase.Loading,
        public val draft: SubscriptionDraft? = null,
        public val saving: Boolean = false,
        public val failure: ApiError? = null,
    )

    /**
     * The tenant's current assignment and the plan catalogue it is chosen from, fetched
     * together. The loading phase is only shown while no catalogue has been loaded yet.
     */
    public suspend fun load() {
        // On a reload after a successful load, the earlier catalogue stays on screen until the new
        // result replaces it.
        if (state.value.phase.value == null) {
            mutableState.update {
                it.copy(phase = LoadPhase.Loading)
            }
        }
        val answer = try {
            Attempt.Done(
                coroutineScope {
                    // Both requests run at once inside coroutineScope. If either one throws, the
                    // scope cancels the other and the exception reaches the catch below, so one
                    // failed request fails the whole load.
                    val subscription = async { environment.tenants.subscription(tenantId) }
                    val plans = async { environment.platform.plans() }
                    subscription.await() to plans.await()
                },
            )
        } catch (cancelled: CancellationException) {
            // Rethrown so that cancelling the caller's coroutine is not recorded as a refused
            // request.
            throw cancelled
        } catch (error: Exception) {
            Attempt.Refused(ApiError.wrap(error))
        }
        when (answer) {
            is Attempt.Done -> {
                val (subscription, plans) = answer.value
                val draft = SubscriptionDraft.of(subscription, ServerDate::parse)
                mutableState.update {
                    it.copy(
                        phase = LoadPhase.Loaded(SubscriptionDraft.options(plans, subscription.plan)),
                        draft = draft,
                    )
                }
            }
            is Attempt.Refused -> {
                val failure = reporter.failed("subscription_editor_load_failed", answer.failure, fields)
                // A failure the reporter marks as a cancellation leaves the phase unchanged, so no
                // error screen appears for it.
                if (!failure.isCancellation) {
                    mutableState.update {
                        it.copy(phase = LoadPhase.Failed(failure))
                    }
                }
            }
        }
    }

    /** Chooses a plan, if it may be chosen. */
    public fun choosePlan(plan: SubscriptionPlan) {
        // A plan that is not selectable is dropped silently, with no failure set in the state.
        if (SubscriptionDraft.selectable(plan)) edit { it.copy(planId = plan.id) }
    }

    public fun chooseStatus(status: TenantSubscriptionStatus): Unit = edit { it.copy(status = status) }

    public fun setUnlimited(unlimited: Boolean): Unit = edit {
        // Turning the limit back on gives a new expiry counted from environment.now(); an earlier
        // expiry date is not restored.
        if (unlimited) it.unlimited() else it.expiringAfterDefaultTerm(environment.now())
    }

    public fun setExpiry(date: Instant): Unit = edit { it.expiring(date) }

    /** Assigns the draft. Returns true when the server accepted it. */
    public suspend fun save(): Boolean {
        val current = state.value
        // With no draft yet (before a successful load) or a save already running, this returns
        // false and reports nothing.
        val draft = current.draft ?: return false
        if (current.saving) return false
        // An unreadable expiry blocks the save. The reason is only noted and the state is left
        // untouched.
        if (!draft.canSave) {
            reporter.note(
                "tenant_subscription_save_blocked",
                fields + mapOf("reason" to "expiry_unreadable"),
            )
            return false
        }
        // Clearing failure here removes the error from the previous save as soon as a new attempt
        // starts.
        mutableState.update { it.copy(saving = true, failure = null) }
        return try {
            val answer = try {
                Attempt.Done(environment.tenants.assign(draft.assignment, tenantId))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Attempt.Refused(ApiError.wrap(error))
            }
            when (answer) {
                is Attempt.Done -> {
                    val saved = answer.value
                    reporter.note(
                        "tenant_subscription_assigned",
                        fields + mapOf("plan" to saved.plan.id, "status" to saved.status.raw),
                    )
                    // Rebuilt from the saved assignment, so the draft matches what the server
                    // now holds.
                    mutableState.update {
                        it.copy(draft = SubscriptionDraft.of(saved, ServerDate::parse))
                    }
                    true
                }
                is Attempt.Refused -> {
                    // As in load, a cancellation-flagged refusal is reported but not shown as a
                    // failure.
                    val refused = reporter.failed("tenant_subscription_assign_failed", answer.failure, fields)
                    if (!refused.isCancellation) {
                        mutableState.update { it.copy(failure = refused) }
                    }
                    false
                }
            }
        } finally {
            // Runs after success, refusal and rethrown cancellation alike, so saving is reset
            // whichever way the request ends.
            mutableState.update { it.copy(saving = false) }
        }
    }

    /**
     * Before load has produced a draft, draft?.let keeps it null, so edits made then are lost.
     */
    private fun edit(change: (SubscriptionDraft) -> SubscriptionDraft) {
        // The draft is read inside the update rather than from `state.value`, so a change is
        // always applied to the latest draft.
        mutableState.update { current ->
            if (current.saving) current else current.copy(draft = current.draft?.let(change))
        }
    }
}
