package life.lifeos.core.featurekit.imports

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.TelegramImport
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.share.SharedItems
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.failureText
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramImportOutcome
import life.lifeos.core.telegram.TelegramImportRequest
import life.lifeos.core.telegram.TelegramImporting
import life.lifeos.core.telegram.TelegramWrite

/**
 * The one shared "import a Telegram selection as a LifeOS note" flow. The target varies ONLY
 * via [ImportDelivery]:
 *   - [ImportDelivery.Composer] → staged in the share pipeline as `SharedItems`;
 *   - [ImportDelivery.Send] → posted immediately into the import's room.
 *
 * Both targets run the SAME pipeline [TelegramImporting] — the only thing that differs is what happens
 * with the resulting note. When an [AiConsentGate] is supplied, consent is ensured before anything is
 * imported. In-flight state is exposed only so a surface can show its own pending affordance.
 */
class TelegramImportCenter(
    private val scope: CoroutineScope,
    private val imports: TelegramImporting,
    private val outlet: ImportOutlet,
    private val logger: Logger,
) {
    /**
     * The map is replaced through update rather than mutated, so concurrent increments and
     * decrements do not lose counts.
     */
    private val mutable = MutableStateFlow<Map<String, Int>>(emptyMap())
    private val active: MutableSet<TelegramImportRequest> = mutableSetOf()

    /** Per-room in-flight count (id → N, absent when 0). Ephemeral UI state. */
    val running: StateFlow<Map<String, Int>> = mutable.asStateFlow()

    /**
     * Starts importing [request]. Fire-and-forget: `null` when an identical import is already in flight,
     * otherwise the [Deferred] for the finished run (`true` = a selection was delivered, `false` =
     * declined/failed).
     *
     * When [consent] is given it is ensured first; a refusal aborts without importing anything.
     */
    fun start(
        request: TelegramImportRequest,
        delivery: ImportDelivery = ImportDelivery.Composer,
        consent: AiConsentGate? = null,
    ): Deferred<Boolean>? {
        // The set is the only de-duplication: an equal request already in flight makes add return
        // false, so the caller gets null and nothing starts. Guarded because start may be called
        // from several threads.
        if (!synchronized(active) { active.add(request) }) return null
        return scope.async {
            try {
                // Consent is checked before counted, so a refusal never bumps running and never
                // shows the in-progress notice.
                if (consent != null && !consent.ensure()) postponed(request)
                else counted(request) { run(request, delivery) }
            } finally {
                // Released in finally so a failed or cancelled run never blocks a later identical
                // request.
                synchronized(active) { active.remove(request) }
            }
        }
    }

    /**
     * The revert path: a consent refusal leaves the request exactly as it was (no indicator, no room
     * touched).
     */
    private fun postponed(request: TelegramImportRequest): Boolean {
        logger.info("telegram_import_postponed", mapOf("room" to request.roomId))
        return false
    }

    /**
     * The indicator lifetime: wraps [work] so [running] carries the room from before it starts until it
     * finishes — and ONLY for this: [counted] never reaches into [active].
     */
    private suspend fun counted(request: TelegramImportRequest, work: suspend () -> Boolean): Boolean {
        // Counts are per room, not per request. Two different requests for one room show as 2.
        mutable.update { counts -> counts + (request.roomId to ((counts[request.roomId] ?: 0) + 1)) }
        outlet.notify(outlet.localizer().text(StringKeys.telegramImportInProgress), false)
        logger.info("telegram_import_started", mapOf("room" to request.roomId, "messages" to request.messageIds.size.toString()))
        return try {
            work()
        } finally {
            // Decremented in finally so the indicator clears even when work throws or is
            // cancelled.
            mutable.update { counts -> counts.minusOne(request.roomId) }
        }
    }

    private suspend fun run(request: TelegramImportRequest, delivery: ImportDelivery): Boolean =
        when (val started = imports.start(request)) {
            is TelegramWrite.Accepted -> when (val outcome = imports.await(started.value)) {
                is TelegramImportOutcome.Done -> when (delivery) {
                    is ImportDelivery.Composer -> deliver(request.roomId, outcome.import)
                    is ImportDelivery.Send -> send(outcome.import, delivery.title)
                }
                is TelegramImportOutcome.Failed -> {
                    val localizer = outlet.localizer()
                    // The error's own message wins. The code-based failure text is only the
                    // fallback.
                    refuse(outcome.error?.let { localizer.message(it) }
                        ?: failureText(localizer, outcome.code), outcome.code)
                }
            }
            else -> refuse(outlet.localizer().writeFailure(started), "start")
        }

    /** Stages the one resulting note in the share pipeline. */
    private fun deliver(roomId: String, shared: TelegramImport): Boolean {
        // Blank text becomes null, so whitespace-only text with no artifacts counts as empty and
        // is refused.
        val items = SharedItems(emptyList(), shared.text.takeIf { it.isNotBlank() }, shared.artifacts)
        if (items.isEmpty) return refuse(outlet.localizer().text(StringKeys.telegramImportFailed), "empty")
        logger.info("telegram_import_delivered", mapOf("room" to roomId, "artifacts" to shared.artifacts.size.toString()))
        outlet.shares.deliver(roomId, items)
        return true
    }

    /**
     * Posts the note's text and artifact ids straight into the import's room, using a fresh random
     * lowercase UUID wherever the message builder asks for an id. Reports through the same feedback
     * channels as the composer flow.
     */
    private suspend fun send(shared: TelegramImport, title: String): Boolean {
        // Each id the builder requests gets its own fresh UUID.
        val messages = ImportedRoomMessages.messages(shared.text, shared.artifacts.map { it.id }) { UUID.randomUUID().toString().lowercase() }
        if (messages.isEmpty()) return refuse(outlet.localizer().text(StringKeys.telegramImportFailed), "empty")
        // A null result means the post succeeded. Any other value is the refusal to report.
        val refusal = outlet.posting.post(shared.roomId, messages)
        return if (refusal == null) {
            logger.info("telegram_import_sent", mapOf("room" to shared.roomId, "messages" to messages.size.toString()))
            outlet.notify(outlet.localizer().text(StringKeys.telegramChatForwardDone, mapOf("name" to title)), false)
            true
        } else refuse(outlet.localizer().message(refusal), "send_" + refusal.logReason)
    }

    /** Logs and reports a failure; falls back to the generic failure text when [text] is null. */
    private fun refuse(text: String?, reason: String): Boolean {
        logger.warning("telegram_import_failed", mapOf("reason" to reason))
        // The second notify argument is true only on this failure path.
        outlet.notify(text ?: outlet.localizer().text(StringKeys.telegramImportFailed), true)
        return false
    }

    /**
     * Keeps the "absent when 0" rule. {a=2} becomes {a=1}, {a=1} drops "a", and a missing key (0 -
     * 1 = -1) is also dropped, so no count goes negative.
     */
    private fun Map<String, Int>.minusOne(roomId: String): Map<String, Int> {
        val left = (this[roomId] ?: 0) - 1
        return if (left > 0) this + (roomId to left) else this - roomId
    }
}
