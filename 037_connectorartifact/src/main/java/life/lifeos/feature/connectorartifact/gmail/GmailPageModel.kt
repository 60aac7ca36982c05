package life.lifeos.feature.connectorartifact.gmail

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.MailAccount
import life.lifeos.core.network.ApiError
import life.lifeos.feature.connectorartifact.ConnectorModel
import life.lifeos.feature.connectorartifact.ConnectorServices

/**
 * The Gmail connector page's state: the mailbox list, the picks and the assign action, with no
 * Compose in them. It composes the shared [ConnectorModel] for the connector's own state.
 */
class GmailPageModel(
    val connector: ConnectorModel,
    private val services: ConnectorServices,
) {
    private val mutableMailboxes = MutableStateFlow<List<MailAccount>>(emptyList())
    val mailboxes: StateFlow<List<MailAccount>> = mutableMailboxes.asStateFlow()

    private val mutablePicks = MutableStateFlow(GmailPicks())
    val picks: StateFlow<GmailPicks> = mutablePicks.asStateFlow()

    private val mutableAssigning = MutableStateFlow(false)
    val assigning: StateFlow<Boolean> = mutableAssigning.asStateFlow()

    private val mutableAssignFailure = MutableStateFlow<ApiError?>(null)
    val assignFailure: StateFlow<ApiError?> = mutableAssignFailure.asStateFlow()

    /** Loads the connector, then the mailboxes. The mailbox fetch is best-effort: a listing that
     * fails is logged and leaves the list empty rather than errored. */
    suspend fun load() {
        // This call sits outside the try, so if the connector fails to load, the error propagates
        // and the mailboxes are not fetched.
        connector.load()
        mutableMailboxes.value =
            try {
                services.mailboxes.accounts()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                services.logger.warning(
                    "gmail_mailboxes_unavailable",
                    mapOf("reason" to ApiError.wrap(error).logReason),
                )
                emptyList()
            }
    }

    fun pickMailbox(mailbox: GmailMailbox) {
        mutablePicks.update { it.copy(mailbox = mailbox) }
    }

    fun pickScope(scope: ConnectorScopeSet) {
        mutablePicks.update { it.copy(scope = scope) }
    }

    /**
     * Assign the held mailbox a label set, then reload the connector. Does nothing unless the
     * choice can be assigned. On failure the error is logged and exposed through [assignFailure];
     * the picks are kept so a retry is one tap.
     */
    suspend fun assign(choice: GmailChoice) {
        // These guards return without touching the picks or the flags.
        val account = choice.mailbox as? GmailMailbox.Account ?: return
        val scope = choice.scope ?: return
        if (!choice.canAssign) return
        mutableAssigning.value = true
        // Clear the previous error before retrying, so a stale failure is not shown while the new
        // attempt runs.
        mutableAssignFailure.value = null
        try {
            services.mailboxes.assign(account.id, scope)
            // The reload is inside the try, so if it fails after a successful assign, that is
            // still reported as an assign failure.
            connector.load()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val mapped = ApiError.wrap(error)
            services.logger.warning(
                "gmail_assign_failed",
                mapOf("reason" to mapped.logReason),
            )
            mutableAssignFailure.value = mapped
        } finally {
            // Reset on success, failure and cancellation alike, so the busy flag never stays set.
            mutableAssigning.value = false
        }
    }

    companion object {
        /** The connector this page speaks for. */
        const val SERVICE_ID = "gmail"
    }
}
