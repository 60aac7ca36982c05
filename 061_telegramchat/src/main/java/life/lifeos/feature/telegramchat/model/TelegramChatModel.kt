/*
 * Builds the state of one open Telegram account chat: a message feed for the peer and optional
 * forum topic, plus composer, voice, search, pins, reminders, profile and other sub-models that
 * all share one feature coroutine scope. Several sub-models get adapters wrapping this model, so
 * they reach the account, chat and feed through it. start() attaches followers to the feed state
 * and then starts the feed, stop() detaches them and saves the draft, and close() stops, cancels
 * the scope and clears the chat's files off that scope. Seen messages pass through a read gate
 * into a last-seen reporter, and leaving a chat goes through the app's deferred actions behind an
 * undo notice.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.feature.telegramchat.model.sponsoredClicked as clickSponsored
import life.lifeos.feature.telegramchat.model.sponsoredViewed as viewSponsored
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOpenedChat
import life.lifeos.core.contracts.TelegramSponsoredMessage
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.DeferredAction
import life.lifeos.core.featurekit.DeferredActions
import life.lifeos.core.featurekit.DeferredFailure
import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.core.featurekit.composer.VoiceRecorder
import life.lifeos.core.featurekit.files.FileIntake
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.telegram.ChatCommands
import life.lifeos.core.featurekit.telegram.TopicActions
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.featurekit.telegram.dialogTitle
import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.LastSeenReporter
import life.lifeos.core.sync.ReadCandidate
import life.lifeos.core.telegram.ChatActionChoice
import life.lifeos.core.telegram.PresenceHold
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramChatWay
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.TelegramTopicFeed
import life.lifeos.core.telegram.TelegramTopicLink
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramchat.logic.RecordedVoiceWaves

/**
 * Screen model for a Telegram account chat, composing the shared chat models around the
 * account's message feed.
 */
internal class TelegramChatModel(
    val peer: TelegramPeer.Account,
    val accountId: String?,
    private val services: AppServices,
    val topicId: Long? = null,
) {
    /**
     * Every coroutine this model and its sub-models launch runs here, so close() ends all of them
     * by cancelling this one scope.
     */
    val scope: CoroutineScope = services.featureScope("telegram-chat")
    val account: TelegramAccountClient = services.telegram.accountOf(accountId)
    private val localizer = services.localizer
    /**
     * Read once at construction, so a later change to the server's feature set has no effect on an
     * open screen; it is false whenever no topic is given.
     */
    internal val topicsManage: Boolean =
        topicId != null && ServerFeature.TelegramForumTopicsManage in services.features.features.value

    /** True outside a topic, or when the server allows topic management. */
    val topicTools: Boolean = topicId == null || topicsManage

    /** The group's topic feed, only while viewing a topic with topic management enabled. */
    val topics: TelegramTopicFeed? = if (topicsManage) account.topicFeed(peer) else null

    /** Topic management actions; null without topic management. */
    val topicActions: TopicActions? =
        if (topicsManage) TopicActions(account.topicManage(peer), services.localizer) else null

    // Topic 1 is the forum's General topic.
    val feed = account.messageFeed(peer, topicId, topicsManage && topicId == 1L)
    val activity = account.activityWatch(scope)
    internal val chat = account.chat(peer, topicId)
    /**
     * Shared by the file intake's size limit and the attachment ports; the intake's limit lambda
     * asks it again on every use.
     */
    private val large = LargeAttachments.of(services, accountId)
    private val intake = FileIntake(
        cacheDir = services.cacheDirectory,
        codec = services.imageCodec,
        limit = { large.limit() },
        logger = services.logger.child("telegram-attachments"),
    )

    /**
     * The refuse lambda names composer, which is assigned further down, so it must not be called
     * before construction finishes.
     */
    private val attachmentPorts = AttachmentPorts(
        upload = AttachmentPortUpload(account),
        describe = AttachmentPortDescribe(this),
        refuse = { text -> composer.refuse(text) },
        large = large,
        thumbs = VideoThumbs.of(services),
        recovery = services.uploadRetries,
    )
    /**
     * The draft slot is keyed by account and by the feed's target key, so the feed has to exist
     * before this line runs.
     */
    val composer: ChatComposerModel = ChatComposerModel(
        writes = LiveChatWrites(chat, account.typingSignal(peer)),
        sink = ComposerOutgoingSink(feed),
        describe = ComposerDescribe(this),
        scope = scope,
        attachments = ChatAttachments(intake, attachmentPorts, localizer, scope, Dispatchers.IO),
        draft = DraftSlot.of(services.drafts, accountId, feed.target.key),
    )
    private val voiceLogger = services.logger.child("telegram-voice")
    val voice = ChatVoice(
        VoiceRecording(
            VoiceRecorder(services.microphone, intake, voiceLogger, scope),
            RecordedVoiceWaves(voiceLogger),
        ),
        composer,
        localizer,
        scope,
    )
    /**
     * Links to other chats are parsed into peers; only account peers get a chat handle, and any
     * other key yields null.
     */
    val commands = MessageCommands(
        chat = chat,
        localizer = localizer,
        scope = scope,
        elsewhere = { key ->
            (TelegramPeer.parse(key) as? TelegramPeer.Account)?.let { account.chat(it) }
        },
    )
    val selection = MessageSelection()
    internal val saving = ChatSaving(command = chat::save, localizer = localizer, scope = scope)
    val profile = ChatProfileModel(source = ChatProfileSource(this), localizer = localizer, scope = scope)
    /**
     * After a successful join the feed is retried, so it reloads as the member's view.
     */
    val join = ChatJoin(
        source = ChatJoinSource(this),
        joined = { feed.retry() },
        localizer = localizer,
        scope = scope,
    )
    val context = ChatContext(source = ContextSourceAdapter(chat), localizer = localizer, scope = scope)

    val pins = ChatPins(
        source = ChatPinsSource(this),
        localizer = localizer,
        scope = scope,
    )
    val reminders = ChatReminders(
        source = ChatReminderSource(this),
        clock = ReminderClock(
            now = services.timeEnvironment::now,
            sleeper = services.sync.sleeper,
        ),
        localizer = localizer,
        scope = scope,
    )
    val search = ChatSearch(
        searcher = TelegramChatModelSearcher(this), localizer = localizer, sleeper = services.sync.sleeper, scope = scope,
    )
    val saved = SavedBrowser(port = ChatSavedSource(this), localizer = localizer, scope = scope)

    /**
     * Reads are only reported while isActive is true, as set by setActive.
     */
    private val reads = LastSeenReporter(
        scope = scope,
        describe = { localizer.message(it) },
        report = { readCandidate(this, it) },
    )

    val readFailure = reads.failure

    fun retryRead() = reads.retry()

    /**
     * Skips outgoing messages and those carried over from a migrated chat.
     */
    fun saw(message: TelegramMessage) {
        // Only incoming messages that belong to this chat count toward reads.
        if (!message.outgoing && message.migratedFrom == null) readGate.saw(message)
    }

    /** Reports messages seen in the feed to the read reporter. */
    private val readGate = ChatReadGate(feed.state) { message ->
        reads.saw(ReadCandidate(message.id.toString(), message.id.toString()))
    }

    /**
     * Job of the read gate's follower; null before start() and after stop().
     */
    private var gating: Job? = null

    /**
     * Each call launches its own coroutine; overlapping calls are not merged here.
     */
    fun loadOlder() {
        scope.launch { feed.older() }
    }

    fun refresh() {
        scope.launch { feed.retry() }
    }

    /** One route back through the screen's transient states. */
    fun stepBack(): Boolean = when {
        // Closes the innermost layer first: open search, then the saved-messages browser, then a
        // non-live context view; false tells the caller nothing was consumed.
        search.state.value.open -> { search.close(); true }
        saved.back() -> true
        context.view.value != ContextView.Live -> { context.close(); true }
        else -> false
    }

    fun setActive(active: Boolean) { reads.isActive = active }

    /**
     * Hides the dialog first and commits the action after the undo window; a clear is also
     * applied to the feed locally. Returns false when the action has no undo notice, and for
     * archiving.
     */
    fun depart(dialog: TelegramDialog, action: TelegramChatAction, choice: ChatActionChoice): Boolean {
        // Returns false without side effects when no undo notice exists or the action is Archive.
        val notice = ChatCommands.undoNotice(action, dialog)
            ?.takeIf { action != TelegramChatAction.Archive } ?: return false
        val title = localizer.dialogTitle(dialog)
        val clearing = action == TelegramChatAction.Clear
        val rows = DeferredRows(
            DeferredActions.telegram(accountId),
            mapOf(dialog.peer to title),
            if (clearing) DeferredRows.Kind.Clear else DeferredRows.Kind.Hide,
        )
        // A no-op unless clearing; for a clear it reloads the feed from the server, undoing
        // clearLocally().
        val restore: () -> Unit = { if (clearing) scope.launch { feed.retry() } }
        // The local clear happens at once, while the account command waits for the deferred
        // action's send.
        if (clearing) feed.clearLocally()
        // The same restore lambda is handed to the deferred action and is also called by send when
        // the command fails, so a rejected clear reloads the feed either way.
        services.deferredActions.schedule(
            DeferredAction(
                rows,
                localizer.text(notice),
                restore,
                send = {
                    val failure = localizer.commandFailure(chat.act(action, choice))
                    // Put the locally cleared rows back when the account rejects the command.
                    if (failure != null) restore()
                    listOfNotNull(failure?.let { DeferredFailure(dialog.peer, title, it) })
                },
            ),
        )
        return true
    }

    fun sponsoredViewed(ad: TelegramSponsoredMessage) {
        // Views are reported at most once per ad id for this model's lifetime; clicks below are
        // not deduplicated.
        if (!viewedAds.add(ad.id)) return
        scope.launch {
            reportAd("view", ad) { viewSponsored(ad) }
        }
    }

    fun sponsoredClicked(ad: TelegramSponsoredMessage) {
        scope.launch {
            reportAd("click", ad) { clickSponsored(ad) }
        }
    }

    /**
     * Only ApiError is caught and logged with the kind and ad id; any other exception escapes the
     * launched coroutine.
     */
    private suspend fun reportAd(kind: String, ad: TelegramSponsoredMessage, call: suspend () -> Unit) {
        try { call() } catch (error: ApiError) {
            services.logger.warning("telegram_sponsored_failed", mapOf("kind" to kind, "id" to ad.id, "reason" to error.logReason))
        }
    }

    /**
     * The candidate's id was built from message.id.toString(), so it converts back to the same
     * Long.
     */
    internal suspend fun read(candidate: ReadCandidate): Result<Unit> =
        try {
            account.dialogs.read(peer, candidate.messageId.toLong(), topicId)
            // Shown notifications for the room are cleared only after the server accepted the
            // read; an ApiError skips this and is returned as a failure.
            services.shownNotifications.clearRoom(peer.address)
            Result.success(Unit)
        } catch (error: ApiError) {
            services.logger.warning("telegram_read_failed", mapOf("peer" to peer.key, "reason" to error.logReason))
            Result.failure(error)
        }

    /**
     * Ids of ads already reported as viewed.
     */
    private val viewedAds = HashSet<String>()
    /**
     * Held presence claim between start() and stop(); null otherwise.
     */
    private var presence: PresenceHold.Claim? = null

    /** Starts presence and activity watching, the pin, join and read followers, then the feed. */
    suspend fun start() {
        // The peer is registered with the activity watcher before the watcher starts.
        activity.watch(listOf(peer))
        presence = account.presence.claim()
        activity.start()
        // Pins only follow the feed where topic tools apply, and stop() stops them regardless.
        if (topicTools) pins.follow(feed.state)
        join.follow(feed.state)
        topics?.let { scope.launch { it.start() } }
        // Kept so stop() can cancel the read gate's follower.
        gating = scope.launch { readGate.follow() }
        // Runs after every follower above is attached to feed.state.
        feed.start()
    }

    fun stop() {
        // The draft is flushed first, before the feed and other parts shut down.
        composer.flushDraft()
        gating?.cancel()
        gating = null
        pins.stop()
        join.stop()
        topics?.stop()
        reminders.stop()
        feed.stop()
        activity.stop()
        // Nulling the claim and the gating job stops a second stop() from releasing or cancelling
        // them twice.
        presence?.release()
        presence = null
    }

    fun close() {
        stop()
        scope.cancel()
        // Both are read before launching, and the work goes on the app's main scope because this
        // model's own scope was just cancelled.
        val artifacts = services.artifacts.services
        val accountScope = account.fileScope
        services.mainScope.launch(Dispatchers.IO) {
            forgetChatFiles(artifacts, accountScope, this@TelegramChatModel)
        }
    }

    fun receiveShared(route: TelegramChatRoute) {
        // Only a share claimed for this route while it is the navigator's top route reaches the
        // composer.
        services.shares.claim(route, services.navigator?.topRoute)?.let(composer::receive)
    }

    /**
     * Opens a topic link: private links go straight to their peer, public ones resolve the
     * username first unless it is the chat already open.
     */
    fun openTopicLink(link: TelegramTopicLink, open: (TelegramChatRoute) -> Unit, failed: () -> Unit) {
        // Keeps the link's message and topic ids but always uses this model's account.
        fun at(key: String) = TelegramChatRoute(
            peer = key,
            messageId = link.messageId,
            accountId = accountId,
            topicId = link.topicId,
        )
        when (link) {
            is TelegramTopicLink.Private -> open(at(link.peer.key))
            is TelegramTopicLink.Public -> {
                val loaded = feed.state.value.dialog
                // Never resolve the handle already on screen.
                if (loaded?.username.equals(link.username, true)) {
                    open(at(peer.key))
                    return
                }
                // Runs in the feature scope, so close() cancels a pending lookup.
                scope.launch {
                    // Only an Accepted write with no refusal command and an opened-chat result
                    // counts; anything else ends in failed().
                    val status = (account.lookups.openChat(TelegramChatWay.Username(link.username)) as? TelegramWrite.Accepted)
                        ?.value?.takeIf { TelegramRefusal.command(it) == null }
                    val opened = status?.result as? TelegramOpenedChat
                    if (opened != null) open(at(opened.peer)) else failed()
                }
            }
        }
    }

    /**
     * Unlike topicsManage this does not need a topic, so it is true outside topics whenever the
     * server has the feature.
     */
    val topicLinks = ServerFeature.TelegramForumTopicsManage in services.features.features.value

    /** A topic the server reports as not found is treated as deleted. */
    fun topicGone(state: TelegramMessageFeedState): Boolean =
        topicsManage && state.failure?.refusal?.code == TOPIC_NOT_FOUND

    /**
     * An empty string when the write has no localized failure text.
     */
    internal fun describe(write: TelegramWrite<*>): String = localizer.writeFailure(write) ?: ""

    private companion object {
        const val TOPIC_NOT_FOUND = "telegram_topic_not_found"
    }
}
