package life.lifeos.core.featurekit.people

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Block/unblock state machine for People.
 *
 * The request is held state and the dialog is a projection of it; commit is
 * one block or unblock write, followed by a toast with the outcome.
 */
class PersonBlockFlow(
    private val ports: Ports,
    private val scope: CoroutineScope,
) {
    /** The open request; non-null is the dialog. */
    private val mutableRequest = MutableStateFlow<BlockRequest?>(null)
    val request: StateFlow<BlockRequest?> = mutableRequest.asStateFlow()

    /** The person a commit is in flight for; a second confirm is dropped. */
    private val mutableBusy = MutableStateFlow<String?>(null)
    val busy: StateFlow<String?> = mutableBusy.asStateFlow()

    /** Block states already known, by person id. */
    val known: StateFlow<Map<String, Boolean>> get() = ports.blocks.known

    /** Records what a refusal tells about a person's block state. */
    fun learn(personId: String, refusalCode: String?) = ports.blocks.learn(personId, refusalCode)

    /** Open the gate; `busy` swallows a second tap while a commit is in flight. */
    fun ask(target: BlockTarget, block: Boolean) {
        // Asking while a commit runs is ignored, so no dialog opens until busy clears.
        if (mutableBusy.value != null) return
        mutableRequest.value = BlockRequest(target, block)
    }

    fun cancel() {
        mutableRequest.value = null
    }

    fun confirm() {
        val current = mutableRequest.value ?: return
        if (mutableBusy.value != null) return
        // Clearing the request first closes the dialog before the write starts.
        mutableRequest.value = null
        // Busy is set before launch, so a confirm that arrives before the coroutine runs is
        // already dropped.
        mutableBusy.value = current.target.personId
        scope.launch {
            try {
                write(current)
            } finally {
                // Busy clears on success, failure and cancellation alike.
                mutableBusy.value = null
            }
        }
    }

    private suspend fun write(request: BlockRequest) {
        val id = request.target.personId
        try {
            if (request.block) ports.blocks.block(id) else ports.blocks.unblock(id)
            // The success toast shows only after the write returns without throwing.
            val outcome = if (request.block) StringKeys.peopleBlockDone else StringKeys.peopleBlockUndone
            ports.toasts.show(ports.localizer().text(outcome))
        } catch (cause: Exception) {
            // Cancellation must propagate; only the log reason of other failures is recorded.
            if (cause is CancellationException) throw cause
            val error = ApiError.wrap(cause)
            // The log event name differs by direction, as does the failure toast text.
            val suffix = if (request.block) "person_block_failed" else "person_unblock_failed"
            ports.logger.warning(suffix, mapOf("person" to id, "reason" to error.logReason))
            val outcome = if (request.block) StringKeys.peopleBlockFailed else StringKeys.peopleBlockUnblockFailed
            ports.toasts.showFailure(error, ports.localizer().text(outcome))
        }
    }

    /** The seams this flow reaches through. */
    class Ports(
        val blocks: PersonBlocks,
        val toasts: ToastCenter,
        val localizer: () -> Localizer,
        val logger: Logger,
    ) {
        /**
         * The localizer is read from services on each call rather than captured once, so text uses
         * whatever localizer services holds at that moment.
         */
        constructor(services: AppServices) : this(
            blocks = services.personBlocks,
            toasts = services.toasts,
            localizer = { services.localizer },
            logger = services.logger.child("person-blocks"),
        )
    }
}
