/*
 * Both public entry points run through execute, which hands the ledger key and current account to
 * a lambda: save falls back to submit when no receipt exists, while check only reads. The returned
 * receipt is identity-checked, polled by waitForResult while queued or running, checked again, and
 * turned into an outcome by conclude. The ledger's accountId is re-read after suspensions, so a
 * session change mid-flight yields SessionChanged. The ledger entry is settled only on a saved or
 * refused outcome, so an unconfirmed write keeps its key for a later check.
 */
package life.lifeos.core.featurekit.commands

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandDescriptorAvailability
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.DeliveryVerdict
import life.lifeos.core.sync.LocalRefusal

/**
 * Orchestrates one typed native-chat command write: resolve the intent, observe any receipt that
 * already exists, otherwise submit with the room's current catalog revision, and then poll until a
 * terminal result. Refusal codes from the store map to refused outcomes; everything else that cannot
 * be confirmed is reported as unconfirmed.
 */
class NativeCommandWriter(
    private val api: NativeCommandsApi,
    private val intents: IntentLedger,
    private val runtime: NativeCommandRuntime,
) {
    /**
     * Because the ledger key is sent as clientRequestId, a repeated save finds the earlier receipt
     * before it would submit again.
     */
    suspend fun save(intent: NativeCommandIntent): NativeCommandOutcome = execute(intent) { key, account ->
        api.receipt(intent.roomId, key) ?: submit(intent, key, account)
    }

    /** Revisit status without submitting a fallback write. */
    suspend fun check(intent: NativeCommandIntent): NativeCommandOutcome = execute(intent) { key, _ ->
        api.receipt(intent.roomId, key)
    }

    private suspend fun submit(intent: NativeCommandIntent, key: String, account: String): NativeChatCommandReceipt {
        // The account is checked again after fetching the room context, because that suspension
        // can span a sign-out.
        if (intents.accountId != account) throw ApiError.SessionChanged
        val context = api.context(intent.roomId)
        val catalog = context.commands as? NativeChatCommandCatalogStateReady
            ?: throw WriteRefusal(NativeCommandFailure.of("native_command_unavailable"))
        // The command must be listed as Ready in this catalog; the revision sent below ties the
        // write to the catalog that was checked.
        if (catalog.commands.none { it.id == intent.commandId && it.availability == NativeChatCommandDescriptorAvailability.Ready }) {
            throw WriteRefusal(NativeCommandFailure.of("native_command_unavailable"))
        }
        if (intents.accountId != account) throw ApiError.SessionChanged
        val command = CreateNativeChatCommand(
            arguments = intent.arguments,
            catalogRevision = catalog.revision,
            clientRequestId = key,
            commandId = intent.commandId,
        )
        return try {
            api.run(intent.roomId, command)
        } catch (failure: ApiError) {
            // Errors that DeliveryVerdict classifies as refusals are wrapped so execute settles
            // the intent; other errors propagate and become unconfirmed.
            DeliveryVerdict.refusalCode(failure)?.let { throw WriteRefusal(failure) }
            throw failure
        }
    }

    private suspend fun execute(
        intent: NativeCommandIntent,
        obtain: suspend (clientRequestId: String, accountId: String) -> NativeChatCommandReceipt?,
    ): NativeCommandOutcome {
        val account = intents.accountId
            ?: return NativeCommandOutcome.Refused(LocalRefusal.storageUnavailable())
        // The key depends only on scope and fingerprint, so the same intent maps to the same
        // request id across calls.
        val key = intents.key(intent.scope, intent.fingerprint)
        return try {
            val first = obtain(key, account) ?: return unconfirmed(intent, "receipt_missing")
            if (first.clientRequestId != key || first.commandId != intent.commandId) {
                return unconfirmed(intent, "receipt_identity_mismatch")
            }
            val latest = waitForResult(intent, first)
            if (intents.accountId != account) return NativeCommandOutcome.Unconfirmed(ApiError.SessionChanged)
            if (latest.clientRequestId != key || latest.commandId != intent.commandId) {
                return unconfirmed(intent, "receipt_identity_mismatch")
            }
            conclude(intent, latest)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (refusal: WriteRefusal) {
            if (intents.accountId != account) return NativeCommandOutcome.Unconfirmed(ApiError.SessionChanged)
            intents.settle(intent.scope, intent.fingerprint)
            NativeCommandOutcome.Refused(
                runtime.failed(intent.event + "_failed", refusal.refusal, intent.fields),
            )
        } catch (failure: Exception) {
            NativeCommandOutcome.Unconfirmed(
                runtime.failed(intent.event + "_failed", failure, intent.fields),
            )
        }
    }

    private suspend fun waitForResult(
        intent: NativeCommandIntent,
        first: NativeChatCommandReceipt,
    ): NativeChatCommandReceipt {
        var receipt = first
        // At most 240 polls at 500 ms each, about two minutes. A receipt still queued or running
        // after that is returned as is, and conclude reports it as unconfirmed with its code or
        // raw status as the reason.
        repeat(POLL_LIMIT) {
            if (receipt.status != TaskProposalStatus.Queued && receipt.status != TaskProposalStatus.Running) return receipt
            runtime.sleeper.sleep(POLL_INTERVAL)
            // A null response leaves the previous receipt in place and still uses up one poll.
            val watched = api.receipt(intent.roomId, receipt.clientRequestId)
            // A receipt that no longer matches this request is handed back for the caller to reject.
            if (watched != null) {
                if (watched.clientRequestId != first.clientRequestId || watched.commandId != intent.commandId) return watched
                receipt = watched
            }
        }
        return receipt
    }

    private fun conclude(intent: NativeCommandIntent, receipt: NativeChatCommandReceipt): NativeCommandOutcome {
        // Saved needs Completed status, a result the intent accepts and a matching command id; a
        // completed receipt with a missing or rejected result falls through to unconfirmed.
        receipt.result?.takeIf {
            receipt.status == TaskProposalStatus.Completed && intent.accepts(it) && receipt.commandId == intent.commandId
        }?.let {
            intents.settle(intent.scope, intent.fingerprint)
            return NativeCommandOutcome.Saved(it)
        }
        if (receipt.status == TaskProposalStatus.Failed) {
            receipt.code?.let { code ->
                val refusal = NativeCommandFailure.of(code)
                // Only failure codes that DeliveryVerdict recognises as refusals settle the
                // intent; other codes stay unsettled for a later check.
                if (DeliveryVerdict.refusalCode(refusal) != null) {
                    intents.settle(intent.scope, intent.fingerprint)
                    runtime.logger.warning(intent.event + "_refused", intent.fields + ("reason" to code))
                    return NativeCommandOutcome.Refused(refusal)
                }
            }
        }
        return unconfirmed(intent, receipt.code ?: receipt.status.raw)
    }

    private fun unconfirmed(intent: NativeCommandIntent, reason: String): NativeCommandOutcome.Unconfirmed {
        runtime.logger.warning(intent.event + "_unconfirmed", intent.fields + ("reason" to reason))
        // The logged reason varies, but the returned failure code is always the same.
        return NativeCommandOutcome.Unconfirmed(NativeCommandFailure.of("runtime_outcome_uncertain"))
    }

    /**
     * Marker that carries refusals from submit to execute's dedicated catch, apart from other
     * exceptions.
     */
    private class WriteRefusal(val refusal: ApiError) : Exception()

    private companion object {
        const val POLL_LIMIT = 240
        val POLL_INTERVAL = 500.milliseconds
    }
}
