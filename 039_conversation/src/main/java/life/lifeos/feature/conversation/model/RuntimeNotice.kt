package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.contracts.RuntimeAllocationStatusState
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Tracks the runtime allocation so the conversation screen can show a notice while
 * the managed runtime is not ready yet: queued, provisioning or failed.
 *
 * Every word is a [StringKeys] entry interpolated at the render boundary. The model
 * carries only the raw allocation snapshot, never rendered prose.
 */
class RuntimeNotice(
    private val api: ConversationApi,
    private val services: AppServices,
) {
    private val mutableStatus = MutableStateFlow<RuntimeAllocationStatus?>(null)
    val status: StateFlow<RuntimeAllocationStatus?> = mutableStatus.asStateFlow()

    /** Polls the allocation every [POLL_INTERVAL] while the caller is active. It
     *  stops once a readable allocation is ready or absent. An unreadable read keeps
     *  the last status while the allocation is still pending, otherwise clears it,
     *  and the poll goes on. */
    suspend fun watch() {
        // Starts false, so a failed first read leaves the status null and the loop keeps polling
        // instead of returning.
        var pending = false
        while (currentCoroutineContext().isActive) {
            // Each attempt is guarded so one transient error cannot end the loop.
            val result: Result<RuntimeAllocationStatus> =
                try {
                    Result.success(api.allocation())
                } catch (error: CancellationException) {
                    throw error // Cancellation ends the loop.
                } catch (error: Exception) {
                    Result.failure(ApiError.wrap(error))
                }
            result.onSuccess { answer ->
                mutableStatus.value = answer
                // Queued, Provisioning and Failed all count as pending, so a failed allocation is
                // still polled.
                pending = answer.state != RuntimeAllocationStatusState.Ready &&
                    answer.state != RuntimeAllocationStatusState.Absent
            }.onFailure { failure ->
                services.logger.warning("runtime_allocation_unreadable", mapOf("reason" to failure.apiError.logReason))
                // While the allocation is pending an unreadable read keeps the
                // last-known status.
                if (!pending) {
                    mutableStatus.value = null
                }
            }
            // Stop once a readable allocation no longer needs watching.
            if (!pending && mutableStatus.value != null) return
            // Reached after every read, failed or not, so each new attempt waits POLL_INTERVAL
            // first.
            services.sync.sleeper.sleep(POLL_INTERVAL)
        }
    }

    companion object {
        /** How long the poll waits between allocation reads. */
        val POLL_INTERVAL = 15.toDuration(DurationUnit.SECONDS)

        /** Render a status to user copy, or null when no notice should show (the
         *  runtime is ready or absent). */
        fun text(status: RuntimeAllocationStatus?, localizer: Localizer): String? {
            // A null status shows no notice, the same as Ready or Absent.
            status ?: return null
            val waited = waited(status.waitedSeconds, localizer)
            return when (status.state) {
                RuntimeAllocationStatusState.Queued ->
                    status.ahead?.takeIf { it > 0 }?.toInt()?.let { ahead ->
                        localizer.text(StringKeys.conversationRuntimeNoticeQueuedAhead, mapOf("ahead" to ahead, "waited" to waited))
                    } ?: localizer.text(StringKeys.conversationRuntimeNoticeQueuedWaiting, mapOf("waited" to waited))
                RuntimeAllocationStatusState.Provisioning -> {
                    // Only this code picks the updating copy. Any other provisioning code shows
                    // the provisioning text.
                    val updating = status.code == "runtime_rollout_pending"
                    val key =
                        if (updating) StringKeys.conversationRuntimeNoticeUpdating else StringKeys.conversationRuntimeNoticeProvisioning
                    localizer.text(key, mapOf("waited" to waited))
                }
                RuntimeAllocationStatusState.Failed ->
                    localizer.text(
                        StringKeys.conversationRuntimeNoticeFailed,
                        mapOf("reason" to reason(status.code, localizer), "waited" to waited),
                    )
                else -> null // Ready / Absent: nothing to say.
            }
        }

        private fun waited(seconds: Double?, localizer: Localizer): String {
            // Under a minute yields an empty string for the waited slot. For example, 150 seconds
            // gives 2 minutes, and 3600 or more gives the hour text.
            if (seconds == null || seconds < 60) return ""
            val minutes = (seconds / 60).toInt()
            return if (minutes < 60) {
                localizer.text(StringKeys.conversationRuntimeNoticeWaitedMinutes, mapOf("minutes" to minutes))
            } else {
                localizer.text(StringKeys.conversationRuntimeNoticeWaitedHour)
            }
        }

        // Maps server codes to fixed, localized reasons; an unknown code shows a
        // generic reason rather than the raw string.
        private fun reason(code: String?, localizer: Localizer): String =
            when (code) {
                "runtime_allocation_deadline_exceeded" -> localizer.text(StringKeys.conversationRuntimeNoticeReasonDeadlineExceeded)
                "rollout_step_failed" -> localizer.text(StringKeys.conversationRuntimeNoticeReasonRolloutFailed)
                "runtime_readiness_timeout" -> localizer.text(StringKeys.conversationRuntimeNoticeReasonReadinessTimeout)
                else -> localizer.text(StringKeys.conversationRuntimeNoticeReasonUnknown)
            }
    }
}
