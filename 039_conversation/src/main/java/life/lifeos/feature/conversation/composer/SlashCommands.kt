/*
 * Keeps the composer's slash-command state in one `Snapshot` flow and drives it from three places:
 * loading the room's chat context, checking typed arguments, and running a resolved command.
 * `load` fetches the context through `CommandApi`, stores it in `context`, and turns a ready
 * catalogue into menu commands. `run` refuses to send until a ready catalogue is loaded, then
 * hands parsed input and the catalogue revision to `CommandRunner` through `execute`. A failed
 * run, and every receipt that reaches `finish`, start a background `load` on `scope` so the menu
 * follows the server.
 */
package life.lifeos.feature.conversation.composer

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.contracts.NativeChatContextHistory
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.failureText
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.HermesCatalog
import life.lifeos.feature.conversation.logic.MoaCommand
import life.lifeos.feature.conversation.logic.ResolvedSlash
import life.lifeos.feature.conversation.logic.SlashArguments
import life.lifeos.feature.conversation.logic.SlashCommand
import life.lifeos.feature.conversation.logic.SlashOutcome
import life.lifeos.feature.conversation.logic.SlashParsing
import life.lifeos.feature.conversation.logic.outcomeOfInvalidArguments
import life.lifeos.feature.conversation.logic.text
import life.lifeos.feature.conversation.model.CommandApi
import life.lifeos.feature.conversation.model.apiError

/** The composer's slash-command surface: the catalogue behind the menu, what a send may run, and running it. */
class SlashCommands(
    private val roomId: String,
    private val services: ComposerServices,
    private val scope: CoroutineScope,
) {
    private val api = CommandApi(services.api)
    private val runner = CommandRunner(roomId, services, api)
    /**
     * Set only by a successful `load`. A later failed load leaves the previous context in place.
     */
    private var context: NativeChatContext? = null
    /**
     * Remembered so that `refresh` and the reloads after a run reuse the last value passed to
     * `load`.
     */
    private var bound = false

    private val mutableState = MutableStateFlow(Snapshot())
    val state: StateFlow<Snapshot> = mutableState.asStateFlow()

    /** What the command menu shows: the loaded catalogue, the commands offered after it, and the run in progress. */
    data class Snapshot(
        val commands: List<SlashCommand> = emptyList(),
        val offered: List<SlashCommand> = emptyList(),
        val unavailable: String? = null,
        val busyCommandId: String? = null,
        val failure: String? = null,
        val output: String? = null,
        val confirming: ResolvedSlash? = null,
        val loaded: Boolean = false,
    ) {
        // Catalogue commands come first and offered ones after them. When bound, `offered` holds
        // just MOA.
        val menu: List<SlashCommand> get() = commands + offered
    }

    /** Whether the loaded context has an empty history, so commands wait for a reload. */
    val needsReload: Boolean get() = context?.history == NativeChatContextHistory.Empty

    /**
     * Sets `offered` before any network call, so MOA is offered even when the context fetch fails.
     * When unbound, it returns without calling the API and leaves `commands` as they were.
     */
    suspend fun load(bound: Boolean) {
        this.bound = bound
        val localizer = services.localizer
        mutableState.update {
            it.copy(
                offered = if (bound) listOf(MoaCommand.of(localizer)) else emptyList(),
            )
        }
        if (!bound) {
            mutableState.update {
                it.copy(
                    unavailable = localizer.text(StringKeys.conversationCommandMenuRuntimeNotReady),
                    loaded = false,
                )
            }
            return
        }
        // Cancellation propagates; any other failure is wrapped as an ApiError.
        val result = try {
            Result.success(api.context(roomId))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            Result.failure<NativeChatContext>(ApiError.wrap(failure))
        }
        result
            .onSuccess { loaded ->
                context = loaded
                // Any catalogue state other than Ready gives an empty command list, the not-ready
                // reason, and `loaded = false`.
                val catalog = loaded.commands as? NativeChatCommandCatalogStateReady
                mutableState.update {
                    it.copy(
                        commands = catalog?.let { cat -> HermesCatalog.commands(cat.commands, localizer) } ?: emptyList(),
                        unavailable = if (catalog == null) {
                            localizer.text(StringKeys.conversationCommandMenuRuntimeNotReady)
                        } else {
                            null
                        },
                        loaded = catalog != null,
                    )
                }
            }
            .onFailure { error ->
                val wire = error.apiError
                // The failure branch keeps the earlier `commands` and `context`, and only replaces
                // the reason and the loaded flag.
                val text = localizer.text(
                    StringKeys.conversationCommandMenuUnavailableReason,
                    mapOf("reason" to localizer.message(wire)),
                )
                mutableState.update {
                    it.copy(
                        unavailable = text,
                        loaded = false,
                    )
                }
                services.logger.warning(
                    "command_context_failed",
                    mapOf("room" to roomId, "reason" to wire.logReason),
                )
            }
    }

    suspend fun refresh() {
        // Does nothing until a `load` has left either a context or an unavailable reason, so it
        // never starts the first load itself.
        if (context == null && mutableState.value.unavailable == null) return
        load(bound)
    }

    fun dismissFailure() {
        mutableState.update { it.copy(failure = null) }
    }

    fun dismissOutput() {
        mutableState.update { it.copy(output = null) }
    }

    fun cancelConfirmation() {
        mutableState.update { it.copy(confirming = null) }
    }

    /** The catalogue commands plus MOA, for matching what was typed. */
    fun typed(): List<SlashCommand> = mutableState.value.commands + MoaCommand.of(services.localizer)

    /**
     * Checks a resolved command's arguments before anything is sent.
     *
     * Returns null when they parse; otherwise records the refusal as the failure and returns its outcome.
     */
    fun refusal(resolved: ResolvedSlash): SlashOutcome? =
        when (val parsed = SlashParsing.arguments(resolved.command, resolved.rest, services.localizer)) {
            is SlashArguments.Parsed -> {
                // A successful parse clears any earlier argument failure shown for the command.
                mutableState.update { it.copy(failure = null) }
                null
            }
            is SlashArguments.Refused -> {
                // The refusal text becomes the visible failure, and the caller gets the
                // invalid-arguments outcome.
                mutableState.update { it.copy(failure = parsed.error.text) }
                SlashParsing.outcomeOfInvalidArguments(resolved)
            }
        }

    /**
     * Wraps the reason from the private `refusal()` in the "not sent" message that `run` records
     * as the failure.
     */
    fun notSent(): String = services.localizer.text(
        StringKeys.conversationCommandRunnerNotSent,
        mapOf("reason" to refusal()),
    )

    /**
     * Run one resolved command against the loaded context.
     *
     * A command that needs confirmation is held for it first; a send that cannot run now is kept with the reason.
     */
    suspend fun run(resolved: ResolvedSlash, confirmed: Boolean): SlashOutcome {
        val current = mutableState.value
        val catalog = context?.commands as? NativeChatCommandCatalogStateReady
        // Any one of these keeps the send. For example, while another command is busy, the failure
        // reads the busy text and `Kept` is returned.
        if (current.unavailable != null || current.busyCommandId != null || needsReload || catalog == null) {
            return kept(notSent())
        }
        // A command needing confirmation is parked in `confirming` unless the call or the resolved
        // command already carries confirmation. A second call with `confirmed = true` gets past
        // this check.
        if (resolved.command.confirm && !confirmed && !resolved.confirmed) {
            mutableState.update { it.copy(confirming = resolved) }
            return SlashOutcome.Kept
        }
        // Clears the pending confirmation before parsing, so the confirm prompt is closed whether
        // or not the arguments then parse.
        mutableState.update { it.copy(confirming = null) }

        // Arguments are parsed again here even if `refusal` already checked them, because `run`
        // can be reached without that check.
        return when (val parsed = SlashParsing.arguments(resolved.command, resolved.rest, services.localizer)) {
            is SlashArguments.Refused -> {
                mutableState.update { it.copy(failure = parsed.error.text) }
                SlashParsing.outcomeOfInvalidArguments(resolved)
            }
            is SlashArguments.Parsed -> execute(
                CommandInput(resolved.command, parsed.values, SlashParsing.text(resolved)),
                catalog.revision,
            )
        }
    }

    private fun refusal(): String {
        val localizer = services.localizer
        val current = mutableState.value
        // Follows the same order as the guard in `run`. When none of these hold, the catalogue is
        // simply not there yet (for example, during the first fetch), so the loading text is used.
        return when {
            current.unavailable != null -> current.unavailable
            current.busyCommandId != null -> localizer.text(StringKeys.conversationHermesCommandBusy)
            needsReload -> localizer.text(StringKeys.conversationHermesCommandEmptySession)
            else -> localizer.text(StringKeys.conversationCommandMenuLoading)
        }
    }

    /**
     * Records the text as the visible failure and tells the caller the draft stays unsent.
     */
    private fun kept(failure: String): SlashOutcome {
        mutableState.update { it.copy(failure = failure) }
        return SlashOutcome.Kept
    }

    private suspend fun execute(input: CommandInput, revision: String): SlashOutcome {
        // Marks the command busy before the runner call, so concurrent `run` calls are refused. It
        // also drops the previous failure and output.
        mutableState.update { it.copy(busyCommandId = input.command.id, failure = null, output = null) }
        // The `finally` clears the busy mark on every exit: success, kept, thrown error or
        // cancellation.
        try {
            // Cancellation propagates; any other failure is wrapped as an ApiError.
            val result = try {
                Result.success(runner.run(input, revision))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                Result.failure<CommandRun>(ApiError.wrap(failure))
            }
            val run = result
                .onFailure { error ->
                    val wire = error.apiError
                    services.logger.warning(
                        "command_run_failed",
                        mapOf("room" to roomId, "command" to input.command.id, "reason" to wire.logReason),
                    )
                    // The reload is launched rather than awaited. The `return` on the next line
                    // leaves `execute` itself, because `onFailure` is inline.
                    scope.launch { load(bound) }
                    return kept(services.localizer.message(wire))
                }
                .getOrThrow()
            return when (run) {
                // A blocked run reports that restore is still pending and keeps the draft.
                CommandRun.Blocked -> kept(
                    services.localizer.text(StringKeys.conversationCommandExecutionRestorePending),
                )
                is CommandRun.Received -> finish(run.receipt)
            }
        } finally {
            mutableState.update { it.copy(busyCommandId = null) }
        }
    }

    private fun finish(receipt: NativeChatCommandReceipt): SlashOutcome {
        // The runner is told first. The messenger invalidation and reload then run in the
        // background, so `finish` returns without waiting for them.
        runner.finished(receipt)
        scope.launch {
            services.invalidateMessenger()
            load(bound)
        }
        // Any status other than Completed keeps the draft and logs the status, using the code when
        // there is one and "none" otherwise.
        if (receipt.status != TaskProposalStatus.Completed) {
            services.logger.warning(
                "command_not_completed",
                mapOf("room" to roomId, "status" to receipt.status.raw, "code" to (receipt.code ?: "none")),
            )
            val code = receipt.code
            // Failed with a code uses that code's failure text. Failed without a code uses the
            // unknown-error text. Any other status is treated as unconfirmed.
            val failure = when {
                receipt.status == TaskProposalStatus.Failed && code != null ->
                    failureText(services.localizer, code)
                receipt.status == TaskProposalStatus.Failed -> services.localizer.text(StringKeys.errorUnknown)
                else -> services.localizer.text(StringKeys.conversationCommandExecutionUnconfirmed)
            }
            return kept(failure)
        }
        // Output is trimmed, and a blank result leaves `output` null, as cleared by `execute`, so
        // no empty panel is shown.
        receipt.output?.trim()?.let { shown ->
            if (shown.isNotEmpty()) mutableState.update { it.copy(output = shown) }
        }
        return SlashOutcome.Sent
    }
}
