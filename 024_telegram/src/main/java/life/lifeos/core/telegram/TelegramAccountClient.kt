/*
 * Gathers one Telegram account's API objects and shared kept state into a single client, and hands
 * out per-chat and per-screen helpers built from them. Each API object is built on kept.network
 * with this account, and each helper that takes writes, profiles, store, previews or shown lists
 * gets kept's instance, so they all share that state. Writes go through kept.writes, either
 * accepted with a TelegramIntent or sent direct under a key. An accepted disconnect also clears
 * the shown lists, pauses the store and forgets previews.
 */
package life.lifeos.core.telegram

import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramSettings
import life.lifeos.core.contracts.TelegramUpload
import life.lifeos.core.sync.MuteClock
import life.lifeos.core.sync.MuteTimeSource
import life.lifeos.core.sync.Sleeper

class TelegramAccountClient internal constructor(
    private val parts: TelegramParts,
    val account: TelegramAccount,
    private val kept: TelegramAccountKept,
) {
    /**
     * The one writer behind chat, admin, topic, lookup, saved and account writes built by this
     * client.
     */
    private val writes = kept.writes

    val status: TelegramAccountApi = TelegramAccountApi(kept.network, account)
    val dialogs: TelegramDialogsApi = TelegramDialogsApi(kept.network, account)
    val lookup: TelegramLookupApi = TelegramLookupApi(kept.network, account)
    val media: TelegramMediaApi = TelegramMediaApi(kept.network, account)
    val calls: TelegramCallsApi = TelegramCallsApi(kept.network, account)
    private val admin: TelegramChatAdminApi = TelegramChatAdminApi(kept.network, account)

    val lookups: TelegramLookups = TelegramLookups(lookup, admin, writes, account)
    val saved: TelegramSaved = TelegramSaved(lookup, writes, account)
    private val messages: TelegramMessagesApi = TelegramMessagesApi(kept.network, account)
    private val topics: TelegramTopicsApi = TelegramTopicsApi(kept.network, account)
    val presence: PresenceHold = kept.presence
    val previews: TelegramPreviewFeed = kept.previews
    val overview: TelegramOverviewFeed = kept.overview
    /**
     * Only for the Earliest account is the store's ownerId used: if present it becomes Chosen(id)
     * and that account's fileScope is returned. With no ownerId, or for any other account, the
     * account's own fileScope is used.
     */
    val fileScope: String get() =
        (kept.store.ownerId().takeIf { account == TelegramAccount.Earliest }
            ?.let { TelegramAccount.Chosen(it).fileScope }) ?: account.fileScope

    /**
     * Shares kept.profiles with knownProfile, and reads and writes through the private messages
     * API and the shared writer.
     */
    fun chat(peer: TelegramPeer.Account, topicId: Long? = null): TelegramChat =
        TelegramChat(messages, writes, peer, kept.profiles, topicId)

    fun chatAdmin(peer: TelegramPeer.Account): TelegramChatAdmin =
        TelegramChatAdmin(admin, writes, peer, account.root)

    fun knownProfile(peer: TelegramPeer.Account): TelegramChatProfile? = kept.profiles.of(peer)
    fun typingSignal(peer: TelegramPeer.Account): TelegramTypingSignal =
        TelegramTypingSignal(dialogs, peer, parts.platform.clock, parts.hints)
    /**
     * The feed reads the kept store and receives kept.previews::protect as a callback. topicId and
     * migrated are packed into its TelegramFeedTarget.
     */
    fun messageFeed(
        peer: TelegramPeer.Account,
        topicId: Long? = null,
        migrated: Boolean = false,
    ): TelegramMessageFeed =
        TelegramMessageFeed(
            dialogs,
            TelegramFeedTarget(peer, topicId, migrated),
            parts.hints,
            kept.store,
            kept.previews::protect,
        )
    fun topicFeed(peer: TelegramPeer.Account): TelegramTopicFeed =
        TelegramTopicFeed(dialogs, peer, parts.hints)
    fun topicManage(peer: TelegramPeer.Account): TelegramTopicManage =
        TelegramTopicManage(topics, writes, peer, account.root)
    /**
     * Without an offline check the search gets no local fallback. With one, it also gets
     * savedDialogs as its local source.
     */
    fun dialogSearch(scope: CoroutineScope, offline: (() -> Boolean)? = null): TelegramDialogSearch =
        if (offline == null) {
            TelegramDialogSearch(dialogs, parts, scope)
        } else {
            TelegramDialogSearch(dialogs, parts, scope, ::savedDialogs, offline)
        }

    // Dialogs currently shown, then the stored main and archive lists; one entry per peer, the first one kept.
    private suspend fun savedDialogs(): List<TelegramDialog> =
        (
            kept.shownLists.dialogs() +
                listOf(TelegramDialogPlace.All, TelegramDialogPlace.Archive).flatMap { place ->
                    kept.store.list(place)?.value?.dialogs.orEmpty()
                }
        ).distinctBy { it.peer }

    /**
     * Uses a fresh TelegramShownLists and a null store, so this feed neither reads nor changes the
     * lists and store shared with screen feeds.
     */
    fun dialogFeed(): TelegramDialogFeed =
        TelegramDialogFeed(
            TelegramDialogReads(
                dialogs,
                status,
                kept::noticed,
                TelegramShownLists(),
                null,
            ),
            parts.hints,
        )

    fun screenDialogFeed(place: TelegramDialogPlace): TelegramDialogFeed {
        // Called each time a screen feed is requested, before the feed is built.
        kept.previews.opened()
        return TelegramDialogFeed(
            TelegramDialogReads(dialogs, status, kept::noticed, kept.shownLists, kept.store),
            parts.hints,
            place,
        )
    }

    /**
     * Fills only places that have no shown list yet, copying the stored list. Places already
     * shown, or with nothing stored, stay as they are.
     */
    suspend fun recall(places: List<TelegramDialogPlace>) {
        places.forEach { place ->
            if (kept.shownLists.get(place) == null) {
                kept.store.list(place)?.let { kept.shownLists.recall(place, it) }
            }
        }
    }

    fun now(): Instant = parts.platform.clock.now()
    /**
     * Each emitted dialog list is mapped to one mute state per dialog. The refresh collector is
     * launched in the same scope, so it stops when that scope is cancelled.
     */
    fun muteClock(scope: CoroutineScope, dialogs: Flow<List<TelegramDialog>>): MuteClock {
        val clock = parts.platform.clock
        return MuteClock.ofStates(
            scope,
            dialogs.map { list -> list.map(TelegramChatMute::of) },
            MuteTimeSource(clock::now, Sleeper { clock.sleep(it) }),
        ).also { mutes ->
            // Recompute mute states each time the app comes back on screen.
            scope.launch { parts.platform.onScreen.filter { it }.collect { mutes.refresh() } }
        }
    }
    fun activityWatch(scope: CoroutineScope): TelegramActivityWatch =
        TelegramActivityWatch(lookup, parts, scope)

    /**
     * The cleanup runs only on Accepted. Any other result leaves the shown lists, store and
     * previews untouched.
     */
    suspend fun disconnect(): TelegramWrite<TelegramAccountStatus> =
        writes.accept(TelegramIntent("disconnect", account.root)) { status.disconnect(it) }
            .also {
                if (it is TelegramWrite.Accepted) {
                    kept.shownLists.forget()
                    kept.store.pause()
                    kept.previews.forget("disconnect")
                }
            }

    /**
     * Only the push field is set in the settings sent.
     */
    suspend fun setPush(enabled: Boolean): TelegramWrite<TelegramAccountStatus> =
        writes.direct("settings") { status.settings(TelegramSettings(push = enabled)) }

    suspend fun setAgentAccess(enabled: Boolean): TelegramWrite<TelegramAccountStatus> {
        // Throws IllegalArgumentException before any write when the account is not Chosen.
        require(account is TelegramAccount.Chosen) { "telegram_agent_access_requires_account_id" }
        return writes.direct("agent-access") { status.settings(TelegramSettings(agentAccessEnabled = enabled)) }
    }

    /**
     * The intent text is the account root and the file shape joined by a space. progress is passed
     * unchanged to media.upload.
     */
    suspend fun upload(
        file: TelegramUploadFile,
        progress: ((Double) -> Unit)? = null,
    ): TelegramWrite<TelegramUpload> =
        writes.accept(TelegramIntent("upload", "${account.root} ${file.shape}")) { media.upload(file, it, progress) }
}
