package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramChatMembers
import life.lifeos.core.contracts.TelegramMemberStatus
import life.lifeos.core.contracts.TelegramMembersAdded
import life.lifeos.core.contracts.TelegramPeerHit
import life.lifeos.core.contracts.TelegramPeerSearch
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.core.telegram.TelegramMemberQuery
import life.lifeos.feature.telegramadmin.logic.InviteePicks
import life.lifeos.feature.telegramadmin.logic.Pick

/**
 * The add-member flow state machine, driven by [ScreenTools]: load the contacts, run a debounced
 * peer search for group candidates, pick and add invitees, surface failed invitees, and report
 * outcomes through [ScreenTools].
 */
class AddMembersModel(
    private val ports: AddPorts,
    private val tools: ScreenTools,
    private val scope: CoroutineScope,
) {
    private val mutable = MutableStateFlow(AddState())
    val state: StateFlow<AddState> = mutable.asStateFlow()

    private var search: Job? = null

    fun start() {
        mutable.value = AddState()
        scope.launch {
            val contacts =
                try {
                    Loaded.Ready(ports.contacts().contacts)
                } catch (error: ApiError) {
                    Loaded.Failed(tools.localizer.message(error), true, error.isConnectionFailure())
                }
            mutable.update { it.copy(contacts = contacts) }
        }
        scope.launch {
            when (val outcome = tools.localizer.outcomeOf<TelegramChatMembers>(ports.members(TelegramMemberQuery()))) {
                is Outcome.Done ->
                    mutable.update {
                        // Left and Banned members are not counted as present, so they can be
                        // picked and invited again.
                        it.copy(present = outcome.value.members.filterNot { member ->
                            member.status == TelegramMemberStatus.Left ||
                                member.status == TelegramMemberStatus.Banned
                        }.map { member -> member.peer }.toSet())
                    }
                is Outcome.Failed -> Unit
            }
        }
    }

    fun search(text: String) {
        mutable.update { it.copy(query = text) }
        // Cancel the pending search first so an older, slower request cannot overwrite the hits of
        // a newer query.
        search?.cancel()
        val query = text.trim()
        // The query is trimmed before the length check, so "  a " counts as one character and
        // clears the hits instead of searching.
        if (query.length < 2) {
            mutable.update { it.copy(found = null) }
            return
        }
        mutable.update { it.copy(found = Loaded.Loading) }
        search =
            scope.launch {
                // type-ahead: let a burst of keystrokes settle before searching
                tools.sleeper.sleep(ScreenTools.PAUSE)
                val found = Loaded.of(tools.localizer.outcomeOf<TelegramPeerSearch>(ports.searchPeers(query)))
                // drop the result if the query has changed meanwhile
                mutable.update { state ->
                    if (state.query.trim() == query) state.copy(found = hits(found)) else state
                }
            }
    }

    fun toggle(pick: Pick) {
        val snapshot = mutable.value
        // Existing members are ignored without any message.
        if (pick.peer in snapshot.present) return // already a member
        if (snapshot.picked.any { pick.peer == it.peer }) {
            remove(pick.peer)
            return
        }
        // The limit is 20 picks; a 21st is refused with a message and the current picks are kept.
        if (snapshot.picked.size >= 20) {
            tools.failed(
                tools.localizer.text(StringKeys.telegramAddMemberLimit, mapOf("limit" to 20)),
            )
            return
        }
        mutable.update { it.copy(picked = snapshot.picked + pick) }
    }

    fun remove(peer: String) {
        mutable.update { it.copy(picked = it.picked.filterNot { pick -> pick.peer == peer }) }
    }

    /** Adds [AddState.picked] to the group. `true` — every invitee was added; `false` — the call
     * failed, or some invitees were not added (they go to [AddState.notAdded] and the picks are
     * cleared); nothing picked — `false` with no call. */
    suspend fun submit(): Boolean {
        val added = mutable.value.picked
        if (added.isEmpty()) return false
        mutable.update { it.copy(busy = true) }
        val outcome = tools.localizer.outcomeOf<TelegramMembersAdded>(ports.addMembers(InviteePicks.invitees(added)))
        // Cleared before the outcome is checked so the failure path also ends the submitting
        // state.
        mutable.update { it.copy(busy = false) }
        if (outcome is Outcome.Failed) {
            tools.failed(outcome.text)
            return false
        }
        val result = (outcome as Outcome.Done).value

        // Map the invitees that were not added back to the picked rows.
        val failed = InviteePicks.notAdded(result.invitees, added)
        // For example, 5 picked with 2 not added reports 3 added; nothing is reported when all
        // fail.
        val addedCount = added.size - failed.size
        if (addedCount > 0) {
            tools.done(tools.localizer.text(StringKeys.telegramAddMemberAdded, mapOf("count" to addedCount)))
        }
        return if (failed.isEmpty()) {
            true
        } else {
            // some invitees were not added: list them and clear the picks
            mutable.update { it.copy(result = failed, picked = emptyList()) }
            false
        }
    }

    private fun hits(found: Loaded<TelegramPeerSearch>): Loaded<List<TelegramPeerHit>> =
        when (found) {
            is Loaded.Ready ->
                Loaded.Ready(
                    InviteePicks.found(
                        found.value.hits,
                        (mutable.value.contacts as? Loaded.Ready)?.value ?: emptyList(),
                    ),
                )
            is Loaded.Failed -> found
            Loaded.Loading -> Loaded.Loading
        }
}
