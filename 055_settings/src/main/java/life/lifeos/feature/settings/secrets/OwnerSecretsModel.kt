package life.lifeos.feature.settings.secrets

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.CreateOwnerSecretRuleInput
import life.lifeos.core.contracts.OwnerSecretLabel
import life.lifeos.core.contracts.OwnerSecretRule
import life.lifeos.core.contracts.OwnerSecretsView
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.OwnerSecretsApi
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.reload

/**
 * Holds and drives the state of the device-owner vault view: the secret-labels
 * listing, the writable-env support flag, and the in-flight action set
 * (creating a label, saving a value/scope, granting a rule).
 */
class OwnerSecretsModel(
    private val api: OwnerSecretsApi,
    private val reporter: SettingsReporter,
) {
    /** The screen state: the vault view, the rooms + agents to name, and the flags. */
    data class State(
        val view: ScreenState<OwnerSecretsView> = ScreenState.Loading,
        val rooms: ScreenState<List<RoomEntry>> = ScreenState.Loading,
        val agents: ScreenState<List<AgentSummary>> = ScreenState.Loading,
        val busy: Boolean = false,
        val refusal: ApiError? = null,
    ) {
        /**
         * Empty while the view is loading or has failed, not only when the vault has no labels.
         */
        val labels: List<OwnerSecretLabel> get() = view.value?.labels.orEmpty()

        /** Whether writable env is offered by the server. */
        val envSupported: Boolean get() = view.value?.envSupported == true

        /** One label by id, or `null` when none matches. */
        fun label(id: String): OwnerSecretLabel? = labels.firstOrNull { it.id == id }

        /** Every redaction rule that names [labelId], in server order. */
        fun rules(labelId: String): List<OwnerSecretRule> =
            view.value?.rules.orEmpty().filter { it.labelId == labelId }
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Load the vault view, then the rooms + agents the scope dialogs offer. */
    suspend fun load() {
        reporter.reload("owner_secrets_load_failed", { change ->
            mutableState.update { it.copy(view = change(it.view)) }
        }) { api.view() }
        loadTargets()
    }

    /** Reload the rooms + agents a rule may be scoped to. */
    suspend fun loadTargets() {
        reporter.reload("owner_secrets_rooms_failed", { change ->
            mutableState.update { it.copy(rooms = change(it.rooms)) }
        }) { api.rooms() }
        reporter.reload("owner_secrets_agents_failed", { change ->
            mutableState.update { it.copy(agents = change(it.agents)) }
        }) { api.agents() }
    }

    /** Acknowledge the standing refusal banner. */
    fun dismissRefusal() {
        mutableState.update { it.copy(refusal = null) }
    }

    /** Add a secret label. */
    suspend fun addLabel(name: String): Boolean = runAction("owner_secret_label_create_failed") {
        api.createLabel(name)
    }

    /**
     * Returns false when another action is in flight or when the delete or the refetch fails.
     */
    suspend fun deleteLabel(id: String): Boolean =
        runAction("owner_secret_label_delete_failed", done = StringKeys.settingsSecretsLabelDeleted) {
            api.deleteLabel(id)
        }

    /** Save (or rotate) the labeled value. */
    suspend fun setValue(id: String, value: String): Boolean =
        runAction("owner_secret_value_save_failed", done = StringKeys.settingsSecretsValueSaved) {
            api.setValue(id, value)
        }

    /** Remove the labeled value. */
    suspend fun clearValue(id: String): Boolean =
        runAction("owner_secret_value_clear_failed", done = StringKeys.settingsSecretsValueCleared) {
            api.clearValue(id)
        }

    /** Replace the label's egress-host allowlist. */
    suspend fun setHosts(id: String, hosts: List<String>): Boolean =
        runAction("owner_secret_hosts_save_failed", done = StringKeys.settingsSecretsHostsSaved) {
            api.setHosts(id, hosts)
        }

    /** Create a redaction rule. */
    suspend fun addRule(input: CreateOwnerSecretRuleInput): Boolean =
        runAction("owner_secret_rule_create_failed") {
            api.createRule(input)
        }

    /**
     * Revoke a redaction rule; the toast tells whether the server reported the
     * rule as revoked.
     */
    suspend fun deleteRule(id: String): Boolean {
        // This starting value never reaches the toast. The toast is shown only when done is true,
        // and done is only true after the action has returned and assigned it.
        var revoked = true
        // No done key is passed here, because the toast depends on the server's answer and is
        // chosen below.
        val done = runAction("owner_secret_rule_delete_failed") { revoked = api.deleteRule(id) }
        if (done) {
            reporter.toast(
                if (revoked) StringKeys.settingsSecretsRuleDeleted
                else StringKeys.settingsSecretsRuleDeletedLate,
            )
        }
        return done
    }

    /** Run a mutating [action] and reload, toasting [done] on success. */
    private suspend fun runAction(
        event: String,
        done: StringKey? = null,
        action: suspend () -> Unit,
    ): Boolean {
        // Only one mutating action runs at a time. A call made while another is in flight returns
        // false without touching the api, the state or the refusal.
        if (state.value.busy) return false
        // A new attempt clears any earlier refusal, so the banner only ever reflects the latest
        // action.
        mutableState.update { it.copy(busy = true, refusal = null) }
        try {
            val result = try {
                action()
                // Fold the post-write view back into the state.
                Result.success(api.view())
            } catch (t: CancellationException) {
                // Rethrowing lets the coroutine cancel normally, and the finally block still
                // clears busy.
                throw t // Never swallow cancellation.
            } catch (t: Exception) {
                Result.failure(t)
            }
            val error = result.exceptionOrNull()
            if (error == null) {
                val fresh = result.getOrThrow()
                // The view is replaced wholesale with the refetched copy, so labels and rules
                // always match the server after a successful write.
                mutableState.update { it.copy(view = ScreenState.Loaded(fresh)) }
                done?.let { reporter.toast(it) }
                return true
            }
            // A cancellation-type failure leaves no refusal banner.
            val refusal = reporter.failed(event, error)
            if (!refusal.isCancellation) mutableState.update { it.copy(refusal = refusal) }
            return false
        } finally {
            // Runs on success, failure and cancellation alike, so busy can never stay stuck at
            // true.
            mutableState.update { it.copy(busy = false) }
        }
    }
}
