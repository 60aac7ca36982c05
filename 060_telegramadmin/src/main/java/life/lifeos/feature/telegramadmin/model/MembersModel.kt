package life.lifeos.feature.telegramadmin.model

import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramAdminRights
import life.lifeos.core.contracts.TelegramChatMember
import life.lifeos.core.contracts.TelegramChatMembers
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMemberFilter
import life.lifeos.core.contracts.TelegramMemberRights
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramMemberChange
import life.lifeos.core.telegram.TelegramMemberQuery
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramadmin.logic.AdminRightsDraft

/** The members-and-admins model: loads the member list page by page, searches after a
 *  pause, and runs member actions through [ScreenTools]. */
class MembersModel(
    private val ports: MemberPorts,
    private val tools: ScreenTools,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(MembersState())
    private var job: Job? = null
    private var started = false

    val state: StateFlow<MembersState> = mutable.asStateFlow()

    /** The first open: applies the filter and loads once; later calls do nothing. */
    fun start(filter: TelegramMemberFilter) {
        // Only the first filter is applied. A later call with a different filter is ignored, and
        // changes must go through choose().
        if (started) return
        started = true
        mutable.update { it.copy(filter = filter) }
        restart(pause = false)
    }

    /** Search: loads after [ScreenTools.PAUSE], and a newer search cancels the pending one. */
    fun search(text: String) {
        // Unchanged text returns early, so an in-flight load is not cancelled and restarted for
        // nothing.
        if (text == mutable.value.query) return
        mutable.update { it.copy(query = text) }
        restart(pause = true)
    }

    /** The role filter: chosen by hand, so no type-ahead pause. */
    fun choose(filter: TelegramMemberFilter) {
        if (filter == mutable.value.filter) return
        mutable.update { it.copy(filter = filter) }
        restart(pause = false)
    }

    fun reload() = restart(pause = false)

    /**
     * Next page from [MemberPage.nextOffset]; does nothing while a page is loading or when
     * there is none left. Members already listed are dropped by peer.
     */
    fun more() {
        val page = (mutable.value.page as? Loaded.Ready)?.value ?: return
        val offset = page.nextOffset ?: return
        // This guard keeps a second scroll event from fetching the same offset twice.
        if (page.loadingMore) return
        val request = mutable.value.request
        // Clearing text drops an earlier "more" failure line while the retry runs.
        setPage(request) { it.copy(loadingMore = true, moreFailure = null) }
        job = this.scope.launch {
            val outcome = tools.localizer.outcomeOf<TelegramChatMembers>(
                ports.members(request.copy(offset = offset)))
            // The merge keeps the first entry for each peer, so [a, b] plus a page of [b, c]
            // becomes [a, b, c].
            when (outcome) {
                is Outcome.Done -> setPage(request) { current ->
                    current.copy(
                        members = (current.members + outcome.value.members).distinctBy { it.peer },
                        nextOffset = outcome.value.nextOffset?.toInt(),
                        loadingMore = false,
                    )
                }
                is Outcome.Failed -> setPage(request) {
                    // On failure the listed members and nextOffset stay as they were, so calling
                    // more() again retries the same offset.
                    it.copy(loadingMore = false, moreFailure = outcome.text)
                }
            }
        }
    }

    /** Kicks, bans, unbans or dismisses the member. False when the peer is no account or the
     *  command failed. */
    suspend fun act(member: TelegramChatMember, action: MemberAction): Boolean {
        // A peer that is not an account fails before the screen is marked busy and without any
        // message.
        val account = TelegramPeer.parse(member.peer) as? TelegramPeer.Account ?: return false
        return run(member, action.done) {
            when (action) {
                MemberAction.Kick -> ports.change(account, TelegramMemberChange.Kick)
                MemberAction.Ban -> ports.change(account, TelegramMemberChange.Ban())
                MemberAction.Unban -> ports.change(account, TelegramMemberChange.Unban)
                // Passing null rights and a null rank removes the admin role.
                MemberAction.Dismiss -> ports.setAdmin(account, null, null)
            }
        }
    }

    /** Restricts the member's rights until [until]. */
    suspend fun restrict(
        member: TelegramChatMember,
        rights: TelegramMemberRights,
        until: Instant?,
    ): Boolean {
        val account = TelegramPeer.parse(member.peer) as? TelegramPeer.Account ?: return false
        return run(member, StringKeys.telegramMemberRestricted) {
            ports.change(account, TelegramMemberChange.Restrict(rights, until))
        }
    }

    /**
     * Save rights plus rank in one command; the done line says "promoted" for a member
     * who was no admin yet and "saved" otherwise.
     */
    suspend fun saveAdmin(
        member: TelegramChatMember,
        rights: TelegramAdminRights,
        rank: String?,
    ): Boolean {
        val account = TelegramPeer.parse(member.peer) as? TelegramPeer.Account ?: return false
        val done =
            if (member.adminRights == null) StringKeys.telegramMemberPromoted
            else StringKeys.telegramChatEditSaved
        return run(member, done) { ports.setAdmin(account, rights, rank) }
    }

    /** Straight to admin without a dialog: the default rights of [AdminRightsDraft], no rank. */
    suspend fun promoteAtOnce(member: TelegramChatMember): Boolean =
        saveAdmin(member, AdminRightsDraft.of(member, false).rights, rank = null)

    /** Runs a command with the screen busy, reports the outcome through [ScreenTools] and
     *  reloads; true on success. */
    private suspend fun run(
        member: TelegramChatMember,
        done: StringKey,
        act: suspend () -> TelegramWrite<TelegramCommandStatus>,
    ): Boolean {
        mutable.update { it.copy(busy = true) }
        val localizer = tools.localizer
        val failure = localizer.failureOf(act())
        // Busy is cleared before the outcome is reported, whether the command succeeded or failed.
        mutable.update { it.copy(busy = false) }
        if (failure != null) {
            tools.failed(failure.text)
            // An unknown member means the list is stale: reload it.
            if (failure.code == MEMBER_UNKNOWN) reload()
            return false
        }
        tools.done(tools.localizer.text(done, mapOf("name" to member.title)))
        // Reloading shows the member's new status, because the list is not edited in place.
        reload()
        return true
    }

    private fun restart(pause: Boolean) {
        // Cancelling here also stops a pending "more" fetch, since both kinds of load share this
        // one job.
        job?.cancel()
        // The request is captured before the pause, so the check after loading compares the query
        // and filter as they stood when this load began.
        val request = mutable.value.request
        // The page shows Loading at once, even during the search pause, so stale results never
        // stay up while new text is typed.
        mutable.update { it.copy(page = Loaded.Loading) }
        job = this.scope.launch {
            if (pause) tools.sleeper.sleep(ScreenTools.PAUSE)
            val loaded = Loaded.of(tools.localizer.outcomeOf<TelegramChatMembers>(ports.members(request)))
            // The newest request alone may speak: a response to a filter no longer chosen
            // must not overwrite the screen.
            mutable.update { state ->
                if (state.request != request) state else state.copy(page = page(loaded))
            }
        }
    }

    /** Maps a loaded member list onto the first page. */
    private fun page(loaded: Loaded<TelegramChatMembers>): Loaded<MemberPage> = when (loaded) {
        is Loaded.Failed -> loaded
        Loaded.Loading -> Loaded.Loading
        is Loaded.Ready -> Loaded.Ready(
            MemberPage(loaded.value.members, loaded.value.nextOffset?.toInt()))
    }

    private fun setPage(request: TelegramMemberQuery, change: (MemberPage) -> MemberPage) =
        // The newest request alone may speak: a late "more" of a past search must not
        // graft its members onto the current answer.
        mutable.update { state ->
            val current = (state.page as? Loaded.Ready)?.value ?: return@update state
            if (state.request != request) return@update state
            state.copy(page = Loaded.Ready(change(current)))
        }

    private companion object {
        /**
         * This is compared against the failure code from the localizer to detect a stale member
         * list.
         */
        const val MEMBER_UNKNOWN = "telegram_member_unknown"
    }
}
