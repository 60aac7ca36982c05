/*
 * Turns a request to toggle one skill into a native chat command, runs it and maps the result to
 * an Outcome. run derives a SkillToggleIntent, builds a request id from the intent's scope and
 * fingerprint, and reuses an existing receipt for that id or submits the command. It then polls
 * the receipt until it is terminal and concludes Applied or Refused. The intent is marked settled
 * through services.intents only when a terminal receipt is concluded or a failure carries a
 * refusal code. Coroutine cancellation is always rethrown rather than reported as an outcome.
 */
package life.lifeos.feature.skills

import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandDescriptorAvailability
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatCommandResultSkillsToggle
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.failureText
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.DeliveryVerdict
import life.lifeos.feature.skills.rules.SkillToggleIntent

/**
 * Drives one skill toggle through the native chat command rail and reports
 * the outcome. It never claims an outcome that the settled receipt does not prove.
 */
class SkillToggle(private val services: SkillsServices) {

    /**
     * Has two variants, so callers only ever see Applied or Refused; an unconfirmed result is
     * reported as Refused.
     */
    sealed interface Outcome {
        /** The server applied the toggle. */
        data class Applied(val result: NativeChatCommandResultSkillsToggle) : Outcome

        /** The toggle was refused or its outcome could not be confirmed. */
        data class Refused(val message: String, val failure: ApiError) : Outcome
    }

    /**
     * Toggles [skill] from [catalog] into the target derived by [SkillToggleIntent].
     */
    suspend fun run(catalog: NativeSkillCatalog, skill: NativeSkillItem): Outcome {
        // A null intent means no toggle command could be derived for this skill, so nothing is
        // sent and the caller gets the generic unavailable refusal.
        val intent = SkillToggleIntent.of(catalog, skill)
        if (intent == null) {
            declined(skill.id, "toggle_command_missing")
            return unavailable()
        }
        // The same id is sent as clientRequestId and used first to look up an earlier receipt, so
        // a rerun of this intent can pick up its existing command.
        val requestId = services.intents.key(intent.scope, intent.fingerprint)
        val receipt = try {
            // A null from submitted means the command was not sent; the intent is left unsettled.
            submitted(intent, requestId) ?: return unavailable()
        } catch (cancellation: CancellationException) {
            // CancellationException is an Exception, so without this rethrow a cancelled coroutine
            // would be reported as a refused toggle.
            throw cancellation
        } catch (error: Exception) {
            return refused(error, intent, skill)
        }
        return try {
            // A separate try so failures while polling or concluding are also classified through
            // refused.
            concluded(intent, settled(intent, receipt))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            refused(error, intent, skill)
        }
    }

    /**
     * Returns the existing receipt for [requestId], or submits the command when the
     * room's catalog lists it as ready; null when it cannot be submitted.
     */
    private suspend fun submitted(
        intent: SkillToggleIntent,
        requestId: String,
    ): NativeChatCommandReceipt? {
        // An existing receipt is returned as is, so this path skips the readiness checks and
        // submits nothing new.
        services.api.receipt(intent.roomId, requestId)?.let { return it }
        val context = services.api.context(intent.roomId)
        // Any catalog state other than Ready declines the toggle.
        val catalog = context.commands as? NativeChatCommandCatalogStateReady
            ?: run {
                declined(intent.skillId, "commands_not_ready")
                return null
            }
        // The command must be listed and marked Ready in the current catalog, not just named by
        // the intent.
        catalog.commands.firstOrNull {
            it.id == intent.commandId && it.availability == NativeChatCommandDescriptorAvailability.Ready
        } ?: run {
            declined(intent.skillId, "command_not_ready")
            return null
        }
        // The request carries the revision of the catalog just read.
        val request = CreateNativeChatCommand(
            commandId = intent.commandId,
            arguments = intent.arguments,
            catalogRevision = catalog.revision,
            clientRequestId = requestId,
        )
        return services.api.run(intent.roomId, request)
    }

    /**
     * Polls this request's receipt until it is terminal or the poll budget is spent.
     */
    private suspend fun settled(
        intent: SkillToggleIntent,
        first: NativeChatCommandReceipt,
    ): NativeChatCommandReceipt {
        var receipt = first
        var polls = 0
        var missed = 0
        // At most 240 polls with a 500 ms sleep before each, so about 120 seconds of waiting plus
        // request time before giving up.
        while (!receipt.status.isTerminal() && polls < POLL_LIMIT) {
            services.sleeper.sleep(POLL_INTERVAL)
            // Looks up by the receipt's own clientRequestId; a null read keeps the previous
            // receipt and counts as a miss.
            services.api.receipt(intent.roomId, receipt.clientRequestId)
                ?.let { receipt = it }
                ?: run { missed++ }
            // Missed reads also count toward the poll limit.
            polls++
        }
        // Missed reads keep the last known receipt; log how many were missed.
        if (missed > 0) {
            services.logger.warning(
                "skill_toggle_receipt_missing",
                mapOf(
                    "skill" to intent.skillId,
                    "misses" to missed.toString(),
                ),
            )
        }
        return receipt
    }

    /** Applied only on a completed `skills.toggle` result; everything else is refused. */
    private fun concluded(
        intent: SkillToggleIntent,
        receipt: NativeChatCommandReceipt,
    ): Outcome {
        // Still pending after the poll budget, so the outcome is unconfirmed and the intent stays
        // unsettled.
        if (!receipt.status.isTerminal()) {
            services.logger.warning(
                "skill_toggle_unconfirmed",
                mapOf(
                    "skill" to intent.skillId,
                    "status" to receipt.status.raw,
                ),
            )
            return unconfirmed()
        }
        // Every terminal receipt settles the intent, whether it completed, failed or is uncertain.
        services.intents.settle(intent.scope, intent.fingerprint)
        val result = receipt.result
        if (receipt.status == TaskProposalStatus.Completed && result is NativeChatCommandResultSkillsToggle) {
            return Outcome.Applied(result)
        }
        // A completed receipt whose result is not a skills toggle.
        if (receipt.status == TaskProposalStatus.Completed) {
            services.logger.warning(
                "skill_toggle_result_unreadable",
                mapOf("skill" to intent.skillId),
            )
        }
        // Failed, Uncertain or unreadable completed receipts are refused with their code's failure
        // text; with no code the outcome is reported as unconfirmed.
        return when (val code = receipt.code) {
            null -> unconfirmed()
            else -> Outcome.Refused(
                message = failureText(services.localizer, code),
                failure = settingRefusal(code),
            )
        }
    }

    /**
     * Uses the fixed UNAVAILABLE code for both the displayed text and the failure.
     */
    private fun unavailable(): Outcome = Outcome.Refused(
        message = failureText(services.localizer, UNAVAILABLE),
        failure = settingRefusal(UNAVAILABLE),
    )

    private fun unconfirmed(): Outcome = Outcome.Refused(
        message = services.localizer.text(StringKeys.conversationCommandExecutionUnconfirmed),
        failure = settingRefusal(UNCONFIRMED),
    )

    private fun declined(skillId: String, reason: String) {
        services.logger.warning(
            "skill_toggle_unavailable",
            mapOf("skill" to skillId, "reason" to reason),
        )
    }

    private fun refused(error: Exception, intent: SkillToggleIntent, skill: NativeSkillItem): Outcome {
        // services.failed turns the exception into an ApiError; only one with a refusal code
        // settles the intent, so other failures leave it open for another attempt.
        val failure = services.failed("skill_toggle_failed", error, mapOf("skill" to skill.id))
        // A classified refusal settles the intent so it is not submitted again.
        DeliveryVerdict.refusalCode(failure)?.let { services.intents.settle(intent.scope, intent.fingerprint) }
        return Outcome.Refused(message = services.localizer.message(failure), failure = failure)
    }

    /**
     * Any status other than these three keeps the polling loop going.
     */
    private fun TaskProposalStatus.isTerminal(): Boolean =
        this == TaskProposalStatus.Completed ||
            this == TaskProposalStatus.Failed ||
            this == TaskProposalStatus.Uncertain

    private companion object {
        const val UNAVAILABLE: String = "native_command_unavailable"
        const val UNCONFIRMED: String = "runtime_outcome_uncertain"

        /**
         * Together with POLL_INTERVAL this sets the polling budget: 240 × 500 ms = 120 s.
         */
        const val POLL_LIMIT: Int = 240
        val POLL_INTERVAL: Duration = 500.toDuration(DurationUnit.MILLISECONDS)
    }
}
