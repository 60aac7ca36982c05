package life.lifeos.feature.conversation.logic

import java.time.Duration
import java.time.Instant

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.isBusy

/**
 * Relay-lifecycle card copy and decisions: this only decides how a
 * [RoomExecution] reads to the user and whether a new run may start.
 */
object RelayCards {
    /** Past this, a legacy "runtime outcome uncertain" run reads as no answer. */
    val WINDOW: Duration = Duration.ofSeconds(300)

    /**
     * These codes are matched by exact string equality.
     */
    private const val LEGACY_UNCERTAIN = "runtime_outcome_uncertain"
    private const val RELAY_NO_ANSWER = "relay_no_answer"
    private const val AGENT_MISSING = "hermes_link_agent_missing"
    private const val PEER_UNAUTHORIZED = "hermes_link_peer_unauthorized"

    /** The card the relay shows for a run; null for a finished run that needs none. */
    fun of(execution: RoomExecution, now: Instant): RelayCard? = when {
        // Order matters: a busy status shows Running whatever failure code it carries, and
        // Uncertain is resolved before any non-Failed status maps to no card.
        execution.status.isBusy -> RelayCard.Running
        execution.status == ExecutionStatus.Uncertain -> uncertain(execution, now)
        execution.status != ExecutionStatus.Failed -> null
        else -> when (failureCode(execution)) {
            AGENT_MISSING -> RelayCard.AgentMissing
            PEER_UNAUTHORIZED -> RelayCard.TokenRejected
            else -> RelayCard.Failed
        }
    }

    /** Whether the status endpoint keeps ticking (busy, or the pre-relay fallback). */
    fun ticks(execution: RoomExecution): Boolean = when {
        execution.status.isBusy -> true
        execution.status != ExecutionStatus.Uncertain -> false
        // A direct-runtime "runtime died" uncertain keeps polling so the card
        // can resolve instead of sticking on whatever the first poll caught.
        else -> failureCode(execution) == LEGACY_UNCERTAIN
    }

    /**
     * The retry affordance is withheld while the run is still going, for
     * token-rejected (retrying never resolves it), and for agent-missing until
     * the binding has been refreshed.
     */
    fun retries(card: RelayCard, refreshed: Boolean = false): Boolean = when (card) {
        // This when has no else branch, so it compiles only while every RelayCard value is listed.
        // A new value forces a decision here.
        RelayCard.Running, RelayCard.TokenRejected -> false
        RelayCard.AgentMissing -> refreshed
        RelayCard.NoAnswer, RelayCard.Uncertain, RelayCard.Failed -> true
    }

    /**
     * The one automatic refresh-and-retry: ONLY agent-missing -- the sole
     * failure that is "my cached runtime/profile binding is stale" rather than
     * "the answer never came" -- and only while no refresh has happened yet.
     */
    fun refreshes(card: RelayCard, refreshed: Boolean): Boolean =
        card == RelayCard.AgentMissing && !refreshed

    /** Whether the card reads as a failure. */
    fun failed(card: RelayCard, refreshed: Boolean): Boolean =
        card == RelayCard.Failed || card == RelayCard.TokenRejected ||
            card == RelayCard.AgentMissing && !refreshed

    /**
     * The stopping flag only affects Running. The isDefault flag only affects Running and
     * NoAnswer.
     */
    fun title(card: RelayCard, stopping: Boolean, isDefault: Boolean) = when (card) {
        RelayCard.Running -> when {
            !stopping -> StringKeys.nativeAgentIntegrationsRelayRunning
            isDefault -> StringKeys.nativeAgentIntegrationsRelayStopSent
            else -> StringKeys.nativeAgentIntegrationsRelayStopWaiting
        }
        // token-rejected reads like the connection banner's same-boundary sentence.
        RelayCard.TokenRejected -> StringKeys.nativeAgentIntegrationsBannerTokenRejected
        RelayCard.AgentMissing -> StringKeys.nativeAgentIntegrationsRelayAgentMissing
        RelayCard.NoAnswer -> if (isDefault) StringKeys.nativeAgentIntegrationsRelayNoAnswer
        else StringKeys.nativeAgentIntegrationsRelayNoAnswerProfile
        RelayCard.Uncertain -> StringKeys.nativeAgentIntegrationsRelayUncertain
        RelayCard.Failed -> StringKeys.nativeAgentIntegrationsRelayFailed
    }

    /**
     * The refreshed flag only changes the AgentMissing hint.
     */
    fun hint(card: RelayCard, refreshed: Boolean = false) = when (card) {
        RelayCard.Running -> StringKeys.nativeAgentIntegrationsRelayRunningHint
        RelayCard.TokenRejected -> StringKeys.nativeAgentIntegrationsBannerTokenRejectedHint
        // Still missing after the refresh: point at a human, not another retry.
        RelayCard.AgentMissing -> if (refreshed) StringKeys.nativeAgentIntegrationsRelayRefreshedHint
        else StringKeys.nativeAgentIntegrationsRelayFailedHint
        RelayCard.NoAnswer -> StringKeys.nativeAgentIntegrationsRelayNoAnswerHint
        RelayCard.Uncertain -> StringKeys.nativeAgentIntegrationsRelayUncertainHint
        RelayCard.Failed -> StringKeys.nativeAgentIntegrationsRelayFailedHint
    }

    private fun uncertain(execution: RoomExecution, now: Instant): RelayCard = when (failureCode(execution)) {
        RELAY_NO_ANSWER -> RelayCard.NoAnswer
        // The pre-relay runtime-died uncertain reads as no answer once the window is out.
        LEGACY_UNCERTAIN -> RelayCard.NoAnswer.takeIf { outlived(execution, now) } ?: RelayCard.Uncertain
        else -> RelayCard.Uncertain
    }

    private fun outlived(execution: RoomExecution, now: Instant): Boolean {
        // A missing or unparseable start time never counts as outlived, so a legacy uncertain run
        // stays Uncertain.
        val started = ServerDate.parse(execution.startedAt) ?: return false
        // The boundary is inclusive: a run that started exactly 300 seconds ago already reads as
        // no answer. A start time later than now gives a negative duration and stays false.
        return Duration.between(started, now) >= WINDOW
    }

    /**
     * reason_code wins over error.code. When both are null, no code matches, so the result is
     * Failed, or Uncertain, and ticks returns false.
     */
    private fun failureCode(execution: RoomExecution): String? =
        execution.reason_code ?: execution.error?.code
}
