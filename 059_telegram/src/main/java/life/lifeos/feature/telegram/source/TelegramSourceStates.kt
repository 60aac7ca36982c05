package life.lifeos.feature.telegram.source

import life.lifeos.core.contracts.TelegramAccountState
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.featurekit.sources.ChatSourceState
import life.lifeos.core.featurekit.sources.FolderAction
import life.lifeos.core.featurekit.sources.SourceAccount
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.featurekit.sources.SourceAvailability
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramOverview
import life.lifeos.feature.telegram.list.TelegramFolders

/**
 * Derives the Telegram entry in the chat-list source switcher from a
 * [TelegramSourceInput].
 */
object TelegramSourceStates {

    /**
     * The value shown before the account status is known: an available
     * entry with no folders.
     */
    val LOADING = ChatSourceState(
        availability = SourceAvailability.Available,
        connectHint = StringKeys.messengerConnectorChooserTelegramSub,
    )

    /**
     * Builds Telegram's source state from [input].
     *
     * - no status yet → [LOADING].
     * - Unavailable → the entry is hidden.
     * - Revoked → the entry is marked unavailable with the native sources'
     *   revoked text and offers the connect action.
     * - not connected → offers the connect action.
     * - connected → lists the account's folders, and each connected account
     *   when there are several.
     */
    fun of(input: TelegramSourceInput, localizer: Localizer): ChatSourceState {
        // Without a status nothing else is read, so the entry stays available with no folders.
        val status = input.overview.status ?: return LOADING
        // Every state not named below, including any added later, falls to the not-connected
        // branch.
        return when (status.state) {
            TelegramAccountState.Unavailable ->
                ChatSourceState(availability = SourceAvailability.Hidden)

            // A revoked account keeps the entry visible, so the connect action can reconnect it.
            TelegramAccountState.Revoked ->
                notConnected(
                    SourceAvailability.Unavailable(StringKeys.nativeSourcesRevoked),
                )

            // The current account's unread count becomes the badge only when one account is
            // connected.
            TelegramAccountState.Connected ->
                connected(input, status.unreadChats.toInt(), localizer)

            else -> notConnected(SourceAvailability.Available)
        }
    }

    /**
     * Revoked and not-connected differ only in availability; both share the title and connect
     * action.
     */
    private fun notConnected(availability: SourceAvailability): ChatSourceState =
        ChatSourceState(
            availability = availability,
            connectHint = StringKeys.messengerConnectorChooserTelegramSub,
            notConnected = true,
        )

    /**
     * The state of a connected source. [badge] is the current account's
     * unread chat count.
     */
    private fun connected(
        input: TelegramSourceInput,
        badge: Int,
        localizer: Localizer,
    ): ChatSourceState {
        val accounts = input.accounts.connected
        // With zero or one connected account there are no account rows, and the status count is
        // the badge.
        val multiple = accounts.size > 1
        // For example, accounts with 3 and 4 unread chats give a badge of 7.
        return ChatSourceState(
            availability = SourceAvailability.Available,
            connectHint = StringKeys.messengerConnectorChooserTelegramConnected,
            // With several accounts the badge is the sum of every account's unread chats.
            unread = if (multiple) accounts.sumOf { it.unreadChats }.toInt() else badge,
            folders = TelegramFolders.of(input.overview),
            accountActions = accountActions,
            // Accounts are listed only when there are several.
            accounts = if (multiple) {
                // An account missing from the per-account map gets a row with no folders.
                accounts.map { accountOf(it, input.each[it.accountId], localizer) }
            } else {
                emptyList()
            },
            account = input.current,
            sourceActions = folderActions,
            // The archive folder is always offered alongside the overview's folders.
            railPlaces = listOf(TelegramFolders.archive),
        )
    }

    /**
     * One account row.
     *
     * The name is the account's display name, or the provider's name when it
     * has none; the label names both when the display name is known.
     *
     * [overview] is null for an account whose overview has not been loaded;
     * the account is then listed with no folders.
     */
    private fun accountOf(
        account: TelegramAccountSummary,
        overview: TelegramOverview?,
        localizer: Localizer,
    ): SourceAccount {
        val provider = localizer.text(StringKeys.messengerConnectorsTelegram)
        // A blank display name counts as none, so the row falls back to the provider's name.
        val display = account.account?.displayName?.takeIf { it.isNotBlank() }
        return SourceAccount(
            id = account.accountId,
            name = display ?: provider,
            unread = account.unreadChats.toInt(),
            folders = overview?.let(TelegramFolders::of).orEmpty(),
            actions = accountActions,
            label = display?.let {
                // This label is built only when a display name exists; otherwise it is the
                // provider's name alone.
                localizer.text(
                    StringKeys.nativeSourcesAccountLabel,
                    mapOf("provider" to provider, "account" to it),
                )
            } ?: provider,
        )
    }

    /** Actions offered on each account: profile and disconnect. */
    private val accountActions = setOf(
        FolderAction.Profile,
        FolderAction.Disconnect,
    )

    /** Creating a folder is the only folder action offered. */
    private val folderActions = setOf(SourceAction.CreateFolder)
}
