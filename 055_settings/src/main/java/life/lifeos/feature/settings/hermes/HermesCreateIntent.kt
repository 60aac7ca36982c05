package life.lifeos.feature.settings.hermes

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.CreateHermesLink
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.network.ApiError

/**
 * The create action's idempotency identity: one invite for one dialog, not one
 * per tap or recomposition.
 *
 * The key is computed once and reused. [settle] spends it in the ledger;
 * [forget] drops it without spending, so a retry computes it again.
 */
internal class HermesCreateIntent(private val ledger: IntentLedger) {
    private var pending: CreateHermesLink? = null
    private var pendingShape: String? = null

    /**
     * Keys the name, or returns the already-keyed input for the same dialog.
     *
     * Throws [ApiError.SessionChanged] when the ledger's account is not the
     * session's user.
     */
    fun input(
        name: String,
        context: HermesSessionContext,
    ): CreateHermesLink {
        // Checked before the cached input is returned, so a pending key is never handed out once
        // the ledger's account no longer matches the session.
        if (ledger.accountId != context.userId) throw ApiError.SessionChanged
        // A later call with another name still gets the pending input until settle or forget.
        pending?.let { return it }
        // The key covers the session generation, the account, the tenant and
        // the name, so each of them gets its own key.
        val userId = context.userId.orEmpty()
        val tenantId = context.tenantId.orEmpty()
        // A JSON array keeps the fields apart, so a name containing a separator cannot produce the
        // same shape as a different split of the fields.
        val shape = JsonArray(
            listOf(context.generation.toString(), userId, tenantId, name).map { JsonPrimitive(it) },
        ).toString()
        pendingShape = shape
        return CreateHermesLink(
            clientRequestId = ledger.key(SCOPE, shape),
            name = name,
        ).also { pending = it }
    }

    /** Settles the pending key in the ledger and drops the pending input. */
    fun settle() {
        // The ledger is settled by the same shape the key was made from.
        pendingShape?.let { ledger.settle(SCOPE, it) }
        forget()
    }

    /** Drops the pending input without settling it. */
    fun forget() {
        pending = null
        pendingShape = null
    }

    /** The name of the pending input, if any. */
    val name: String?
        get() = pending?.name

    /** The ledger scope the invite is keyed under. */
    private companion object {
        const val SCOPE = "hermes.create"
    }
}
