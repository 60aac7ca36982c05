/*
 * Runs chat commands on Telegram dialogs, either at once or as deferred actions that show a notice
 * before they send. run sends at once when the command has no undo notice and otherwise schedules
 * a single deferred send. runAll always schedules a batch, while now launches one on the ports'
 * scope. Both batch paths go through parallel, which caps concurrency and collects failures from
 * attempt, and then call refresh. Ports holds every outside effect, so the class keeps no state
 * beyond place.
 */
package life.lifeos.feature.telegram.list

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.featurekit.DeferredAction
import life.lifeos.core.featurekit.DeferredActions
import life.lifeos.core.featurekit.DeferredFailure
import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.featurekit.telegram.ChatCommands
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.ChatActionChoice

class TelegramListCommands(
    private val ports: Ports,
    accountId: String?,
) {
    /**
     * send returns null on success or a reason string on failure, which attempt turns into a
     * DeferredFailure.
     */
    class Ports(
        val deferred: DeferredActions,
        val localizer: () -> Localizer,
        val scope: CoroutineScope,
        val send: suspend (TelegramDialog, ChatCommand, ChatActionChoice) -> String?,
        val refused: (String) -> Unit,
        val refresh: suspend () -> Unit,
    )

    /**
     * Every row scheduled here carries this place, which comes from the account id even when that
     * id is null.
     */
    val place: String = DeferredActions.telegram(accountId)

    fun run(dialog: TelegramDialog, command: ChatCommand, choice: ChatActionChoice) {
        val notice = noticeOf(command, dialog)
        /**
         * Without a notice there is no undo step, so the command goes through now and its failures
         * are reported via refused.
         */
        if (notice == null) {
            now(listOf(dialog to command), choice)
            return
        }
        val rows = DeferredRows(place, mapOf(dialog.peer to ports.localizer().dialogTitle(dialog)), kindOf(listOf(command)))
        ports.deferred.schedule(
            DeferredAction(
                rows = rows,
                notice = ports.localizer().text(notice),
                send = suspend {
                    // Yields zero or one failure, and refresh runs after the attempt whether it
                    // failed or not.
                    listOfNotNull(attempt(dialog, command, choice)).also { ports.refresh() }
                },
            ),
        )
    }

    fun runAll(chosen: List<Pair<TelegramDialog, ChatCommand>>, notice: StringKey, choice: ChatActionChoice = ChatActionChoice()) {
        // An empty selection schedules nothing, so no notice appears.
        if (chosen.isEmpty()) return
        // The notice gets the batch size, for example count 3 for three chosen dialogs.
        val message = ports.localizer().text(notice, mapOf("count" to chosen.size))
        // Titles are keyed by peer, so two pairs with the same peer keep only the later title.
        val titles = chosen.associate { (dialog, _) -> dialog.peer to ports.localizer().dialogTitle(dialog) }
        val rows = DeferredRows(place, titles, kindOf(chosen.map { it.second }))
        ports.deferred.schedule(
            DeferredAction(rows = rows, notice = message, send = {
                parallel(chosen, choice).also { ports.refresh() }
            }),
        )
    }

    fun now(chosen: List<Pair<TelegramDialog, ChatCommand>>, choice: ChatActionChoice = ChatActionChoice()) {
        if (chosen.isEmpty()) return
        ports.scope.launch {
            val failures = parallel(chosen, choice)
            failures.forEach { failure ->
                ports.refused(ports.localizer().text(StringKeys.telegramListMenuFailed, mapOf("title" to failure.title, "reason" to failure.reason)))
            }
            // Refresh waits until every send has finished and every failure has been reported.
            ports.refresh()
        }
    }

    fun refuse(reason: StringKey) {
        ports.refused(ports.localizer().text(reason))
    }

    // Sends the commands concurrently, at most PARALLEL at a time, and returns only the failures.
    private suspend fun parallel(
        chosen: List<Pair<TelegramDialog, ChatCommand>>,
        choice: ChatActionChoice = ChatActionChoice(),
    ): List<DeferredFailure> {
        // The semaphore is made per call, so the limit of PARALLEL applies within one batch and
        // not across overlapping batches.
        val gate = Semaphore(PARALLEL)
        return coroutineScope {
            chosen.map { (dialog, command) ->
                async {
                    gate.withPermit {
                        attempt(dialog, command, choice)
                    }
                }
            }.awaitAll().filterNotNull()
        }
    }

    private suspend fun attempt(dialog: TelegramDialog, command: ChatCommand, choice: ChatActionChoice): DeferredFailure? {
        val reason = ports.send(dialog, command, choice) ?: return null
        return DeferredFailure(dialog.peer, ports.localizer().dialogTitle(dialog), reason)
    }

    companion object {
        const val PARALLEL = 4

        /**
         * [Clear, Clear] gives Clear and [Clear, Archive] gives Hide; an empty list gives Clear,
         * because all is true on no elements.
         */
        fun kindOf(commands: List<ChatCommand>): DeferredRows.Kind = when {
            commands.all { it == ChatCommand.Clear } -> DeferredRows.Kind.Clear
            commands.all { it == ChatCommand.Archive } -> DeferredRows.Kind.Archive
            else -> DeferredRows.Kind.Hide
        }

        fun noticeOf(command: ChatCommand, dialog: TelegramDialog) =
            ChatCommands.undoNotice(command.action, dialog)

        fun departure(dialog: TelegramDialog): ChatCommand? = when (dialog.kind) {
            // A saved value of null counts as not saved, so the result is Leave.
            TelegramPeerKind.Supergroup, TelegramPeerKind.Channel -> if (dialog.saved != true) ChatCommand.Leave else null
            TelegramPeerKind.User, TelegramPeerKind.Bot, TelegramPeerKind.Group -> ChatCommand.Delete
            is TelegramPeerKind.Unknown -> null
        }
    }
}
