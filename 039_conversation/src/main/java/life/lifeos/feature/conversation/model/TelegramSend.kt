package life.lifeos.feature.conversation.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.ProviderScopeUsageStatus
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramSavedExport
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.avatarOf as telegramAvatarOf
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.ChatExportTarget
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegram.TelegramDialogSearchState
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.conversation.composer.AppComposerServices
import life.lifeos.feature.conversation.composer.ComposerServices
import life.lifeos.feature.conversation.logic.MessageMenuRules

/**
 * The send-to-Telegram flow: choose a connected Telegram account, search its dialogs, send
 * one message there. Refused and unanswered writes keep the sheet open with a phrase saying what
 * happened.
 */
class TelegramSend(
    private val accountsState: StateFlow<TelegramAccounts>,
    private val ports: Ports,
    private val scope: CoroutineScope,
) {
    /**
     * The seams this flow touches, bundled so the production wiring and tests supply the same type.
     */
    class Ports(
        /** Dialog search for a connected account id, running on the given scope. */
        internal val lookup: (String, CoroutineScope) -> SendDialogLookup,
        /** The write of message ids to a chosen dialog. */
        val send: suspend (ChatExportTarget, List<String>) -> TelegramWrite<TelegramSavedExport>,
        /** Hand a Telegram-owned export off for its follow-chat, titled [String]. */
        val follow: (TelegramSavedExport, String) -> Unit,
        /** Open the Messengers page. */
        val connect: () -> Unit,
        /** The avatar of a dialog as seen from the given account. */
        val avatarOf: (String, TelegramDialog) -> AvatarContent,
        /** Shared composer services: localizer, logger and server features. */
        val app: ComposerServices,
    ) {
        /** The wired production ports, backed by the app services. */
        constructor(services: AppServices) : this(
            lookup = { accountId, scope -> AccountLookup(services.telegram.accountOf(accountId).dialogSearch(scope)) },
            send = services.telegram.savedExports::sendToChat,
            follow = { export, chat -> services.savedExports.follow(export, chat) },
            // Connecting happens on the Messengers settings page.
            connect = { services.navigator?.push(SettingsSectionRoute(SettingsSection.Messengers)) },
            avatarOf = { accountId, dialog -> services.telegram.accountOf(accountId).telegramAvatarOf(dialog) },
            app = AppComposerServices(services),
        )
    }

    private val mutable = MutableStateFlow(TelegramSendState())

    /** Read-only view of the sheet state. */
    internal val state: StateFlow<TelegramSendState> = mutable.asStateFlow()

    private var listing: Job? = null
    private var watching: Job? = null
    private var lookup: SendDialogLookup? = null

    /**
     * Whether the flow may be offered: the server serves Telegram account sends and the account
     * ledger is available without failure. Shared eagerly.
     */
    val offered: StateFlow<Boolean> =
        combine(accountsState, ports.app.serverFeatures, ::offers)
            .stateIn(scope, SharingStarted.Eagerly, offers(accountsState.value, ports.app.serverFeatures.value))

    /** Open the flow for [message] and start following the account ledger. */
    fun open(message: RoomMessage) {
        // Only exportable messages can be sent.
        if (!MessageMenuRules.isExportable(message)) return
        // Cancel the previous listing and lookup before the new state, so a reopen never leaves
        // two ledger collectors running.
        close()
        mutable.value = TelegramSendState(message = message)
        listing =
            scope.launch {
                accountsState.collect { listed(it) }
            }
    }

    /** Dismiss the sheet and every job it owns. Idempotent. */
    fun close() {
        // Cancel listing before release so a ledger emission cannot attach a new lookup after the
        // sheet is closed.
        listing?.cancel()
        listing = null
        release()
        // Replaces whatever release left, so a closed sheet has no message, accounts, query or
        // status.
        mutable.value = TelegramSendState()
    }

    /** Select [accountId] and re-run its search — a no-op mid-send, for the chosen or an unknown account id. */
    fun choose(accountId: String) {
        val snapshot = mutable.value
        // Switching accounts mid-send is blocked so the send's account stays the one shown.
        if (snapshot.accountId == accountId || snapshot.sending != null) return
        // Null accounts means the ledger has not listed yet. `!= false` treats that the same as an
        // unknown id and returns.
        if (snapshot.accounts?.none { it.accountId == accountId } != false) return
        attach(accountId)
    }

    /** Set the dialog query and search for it. */
    fun query(text: String) {
        mutable.update { it.copy(query = text) }
        lookup?.search(text)
    }

    /** Retry the current search. */
    fun retry() = lookup?.retry()

    /** Fetch the next page of results. */
    fun more() = lookup?.more()

    /** Close the sheet and open the Messengers surface. */
    fun connect() {
        close()
        ports.connect()
    }

    /** The avatar for [dialog] from the chosen account, else its initials. */
    fun avatarOf(dialog: TelegramDialog): AvatarContent =
        mutable.value.accountId?.let { ports.avatarOf(it, dialog) } ?: AvatarContent.Initials(dialog.title, dialog.peer)

    /**
     * Send the sheet's message to [dialog] from the account currently selected. Stays open with a
     * sending marker; acceptance closes it and hands the export to [Ports.follow]; a refusal or
     * missing answer keeps it open with an explicit phrase.
     */
    fun send(dialog: TelegramDialog) {
        val snapshot = mutable.value
        val message = snapshot.message ?: return
        val accountId = snapshot.accountId ?: return
        if (snapshot.sending != null || !dialog.canSend) return
        // Only a peer that parses as an account peer can be written to.
        val account = TelegramPeer.parse(dialog.peer) as? TelegramPeer.Account
        if (account == null) {
            refuse(
                message,
                dialog,
                text = ports.app.localizer.text(StringKeys.chatSendToTelegramErrorsUnknown),
                reason = "peer_unparsed",
            )
            return
        }
        // The follow-chat title is the destination chat; "Saved Messages" for the account's own chat.
        val chatTitle = title(dialog)
        // The sending marker holds the peer. While it is set, further sends and account switches
        // are ignored.
        mutable.update { it.copy(sending = dialog.peer, error = null) }
        scope.launch {
            val write = ports.send(ChatExportTarget(accountId, account), listOf(message.id))
            when (write) {
                is TelegramWrite.Accepted -> {
                    // Close only if the sheet still shows this message. A sheet reopened for
                    // another message during the send stays open, but the export is still handed
                    // to follow.
                    if (mutable.value.message?.id == message.id) close()
                    ports.follow(write.value, chatTitle)
                }
                is TelegramWrite.Refused, is TelegramWrite.Unanswered -> refuse(message, dialog, reason = reason(write), text = refusalText(write))
            }
        }
    }

    /** Mark the sheet refused (keeping it open) and log the failure with the reason. */
    private fun refuse(
        message: RoomMessage,
        dialog: TelegramDialog,
        text: String?,
        reason: String,
    ) {
        ports.app.logger.warning("telegram_chat_export_refused", mapOf("message" to message.id, "peer" to dialog.peer, "reason" to reason))
        // A refusal for a message the sheet no longer shows is logged but leaves the newer sheet
        // state untouched.
        mutable.update { if (it.message?.id == message.id) it.copy(sending = null, error = text) else it }
    }

    /** The localized phrase a failed write maps to. */
    private fun refusalText(write: TelegramWrite<*>): String? {
        val localizer = ports.app.localizer
        // Known refusal codes first, then the shared write-failure phrasing, then a generic phrase.
        val key =
            when ((write as? TelegramWrite.Refused)?.refusal?.code) {
                DIALOG_UNKNOWN -> StringKeys.chatSendToTelegramErrorsUnknown
                SEND_FORBIDDEN -> StringKeys.chatSendToTelegramErrorsForbidden
                in NOT_CONNECTED -> StringKeys.chatSendToTelegramErrorsNotConnected
                else -> null
            }
        // Known codes first, then the shared write-failure phrase, then the generic failure text.
        // The result is never null in practice.
        return key?.let { localizer.text(it) }
            ?: localizer.writeFailure(write)
            ?: localizer.text(StringKeys.chatSendToTelegramErrorsFailed)
    }

    /** The dialog's display title, localized for the account's saved-messages chat. */
    private fun title(dialog: TelegramDialog): String =
        if (dialog.saved == true) ports.app.localizer.text(StringKeys.telegramSavedTitle) else dialog.title

    /** Refresh the connected accounts and keep the chosen one, or pick the first, or release search. */
    private fun listed(accounts: TelegramAccounts) {
        // A null list means the ledger has not loaded. The current choice and accounts are left as
        // they are rather than released.
        if (accounts.list == null) return
        // The primary account first, so the account picked when none is kept is the primary
        // connected one when there is one.
        val connected = accounts.connected.sortedByDescending { it.primary == true }
        mutable.update { it.copy(accounts = connected) }
        val current = mutable.value
        // Keep the current account while it is still connected. Otherwise pick the first one, or
        // release search when none remain.
        if (current.accountId in connected.map { it.accountId }) return
        connected.firstOrNull()?.accountId?.let(::attach) ?: release()
    }

    /** Point search at [accountId], replacing whatever was open before. */
    private fun attach(accountId: String) {
        // Release first so only one lookup and one watch job are ever live. Release also clears
        // accountId, which the update below sets again.
        release()
        val search = ports.lookup(accountId, scope)
        lookup = search
        mutable.update { it.copy(accountId = accountId, query = "", found = TelegramDialogSearchState(), error = null) }
        watching =
            scope.launch {
                // Results are copied only while this account is still chosen. A late emission from
                // a replaced lookup cannot overwrite the new account's results.
                search.state.collect { shown -> mutable.update { current -> if (current.accountId == accountId) current.copy(found = shown) else current } }
            }
        // The empty query loads the initial dialog list for the new account.
        search.search("")
    }

    /** Cancel the watch job and close the [lookup] it owns. */
    private fun release() {
        watching?.cancel()
        watching = null
        lookup?.close()
        lookup = null
        // With accountId cleared, avatarOf falls back to initials.
        mutable.update { it.copy(accountId = null, found = TelegramDialogSearchState()) }
    }

    companion object {
        const val DIALOG_UNKNOWN = "telegram_dialog_unknown"
        const val SEND_FORBIDDEN = "telegram_send_forbidden"

        /** Refusal codes that mean the account is not connected. */
        val NOT_CONNECTED = setOf("telegram_account_not_connected", "telegram_account_unknown", "telegram_session_revoked")

        /** Whether the flow may be offered for these accounts and server features. */
        fun offers(
            accounts: TelegramAccounts,
            features: Set<ServerFeature>,
        ): Boolean = servesChatSend(features) && accounts.failure == null && accounts.list?.state == ProviderScopeUsageStatus.Available

        /** Whether the server serves Telegram account sends. */
        fun servesChatSend(features: Set<ServerFeature>): Boolean = ServerFeature.TelegramAccountSend in features

        private fun reason(write: TelegramWrite<*>): String =
            when (write) {
                is TelegramWrite.Accepted -> "accepted"
                is TelegramWrite.Refused -> write.refusal.code
                is TelegramWrite.Unanswered -> write.error?.logReason ?: "unanswered"
            }
    }
}
