package life.lifeos.feature.people

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.MuteClock
import life.lifeos.core.sync.MuteTimeSource
import life.lifeos.core.sync.RoomMuteChange
import life.lifeos.core.sync.RoomPreferenceChange
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.chatPreferences
import life.lifeos.core.sync.viewerState

/**
 * The person screen's one-to-one chat section: the pin / mute verbs
 * over the DM chat with this person, plus the DM creation that first mute or
 * pin implies.
 */
class PersonChatModel(
    private val personId: String,
    private val services: PersonChatServices,
) {
    data class State(
        /** The chat's read finished, with whether a DM exists. */
        val ready: Boolean = false,
        /** The resolved one-to-one chat, or `null` when there is none (or before [ready]). */
        val chat: RoomPreferences? = null,
        /** The chat's read failed. */
        val loadFailure: ApiError? = null,
        /** A change is committing (or creating the room). */
        val busy: Boolean = false,
        /** A change the server refused, or the room could not be created. */
        val refusal: ApiError? = null,
        /** The last committed change's confirmation. */
        val done: StringKey? = null,
    ) {
        val pinned: Boolean get() = chat?.pinned ?: false

        /** Muted at [now]. */
        fun muted(now: Instant): Boolean = chat?.viewerState?.isMuted(now) ?: false

        /** Loaded, resolved, and no chat exists - the create-the-room state. */
        val needsChat: Boolean get() = ready && chat == null
    }

    private val mutableState = MutableStateFlow(State())
    /**
     * The clock watches only this chat's viewer state, and watches nothing while there is no chat.
     */
    private val clock = MuteClock.ofStates(
        scope = services.work,
        states = mutableState.map { listOfNotNull(it.chat?.viewerState) },
        time = MuteTimeSource(now = services.now, sleeper = services.sleeper),
    )

    val state: StateFlow<State> = mutableState.asStateFlow()

    /** The mute clock's current time. */
    val now: StateFlow<Instant> = clock.now

    /**
     * Load the DM chat. [State.loadFailure] owns the error.
     * An absent DM is a part of a successful load, not an error.
     */
    suspend fun load() {
        mutableState.update { it.copy(loadFailure = null) }
        try {
            val chat = services.messenger.chatPreferences(personId)
            mutableState.update { it.copy(ready = true, chat = chat) }
        } catch (error: CancellationException) {
            // Cancellation propagates instead of being recorded as a load failure.
            throw error
        } catch (thrown: Exception) {
            val error = ApiError.wrap(thrown)
            services.logger.warning(
                "person_chat_load_failed",
                mapOf("person" to personId, "reason" to error.logReason),
            )
            // ready and chat keep the values from any earlier successful load.
            mutableState.update { it.copy(loadFailure = error) }
        }
    }

    /** Flip the pin. Does nothing until the chat is loaded and exists. */
    suspend fun togglePin() {
        val current = state.value
        // Pin never creates the room. Mute and unmute can, through roomForChange.
        if (!current.ready || current.chat == null) return
        change(RoomPreferenceChange(pinned = !current.pinned), ::pinNotice)
    }

    /** Mute the chat for a bounded [duration]. */
    suspend fun mute(duration: RoomMuteDuration) {
        change(RoomPreferenceChange(mute = RoomMuteChange.For(duration)), ::muteNotice)
    }

    /** End the chat's mute now. */
    suspend fun unmute() {
        change(RoomPreferenceChange(mute = RoomMuteChange.TurnOff), ::muteNotice)
    }

    fun close() {
        services.work.cancel()
    }

    private fun pinNotice(saved: RoomPreferences): StringKey =
        if (saved.pinned) StringKeys.messengerRoomPreferencesPinned
        else StringKeys.messengerRoomPreferencesUnpinned

    private fun muteNotice(saved: RoomPreferences): StringKey =
        if (saved.viewerState.isMuted(services.now()))
            StringKeys.messengerRoomPreferencesMuted
        else StringKeys.messengerRoomPreferencesUnmuted

    private suspend fun change(
        change: RoomPreferenceChange,
        notice: (RoomPreferences) -> StringKey,
    ) {
        // This check runs before begin, so an early return here never leaves busy set.
        if (!state.value.ready) return // load first: never act on a guessed chat
        if (!begin()) return
        try {
            val roomId = roomForChange() ?: return
            when (val outcome = services.preferences.change(roomId, change)) {
                is RoomPreferenceWriter.Outcome.Applied -> mutableState.update {
                    it.copy(chat = outcome.preferences, done = notice(outcome.preferences))
                }
                // InFlight leaves chat and done as they were.
                RoomPreferenceWriter.Outcome.InFlight -> Unit
                is RoomPreferenceWriter.Outcome.Refused -> mutableState.update {
                    it.copy(refusal = outcome.error)
                }
            }
        } finally {
            // Resets busy on every exit path, including the null return from roomForChange and
            // thrown errors.
            mutableState.update { it.copy(busy = false) }
        }
    }

    private suspend fun roomForChange(): String? {
        // An existing DM is reused. Only a missing one makes ensureDirectChat create the room.
        state.value.chat?.let { return it.roomId }
        return try {
            services.ensureDirectChat(personId)
        } catch (error: CancellationException) {
            throw error
        } catch (thrown: Exception) {
            val error = ApiError.wrap(thrown)
            services.logger.warning(
                "person_chat_create_failed",
                mapOf("person" to personId, "reason" to error.logReason),
            )
            // A failed creation is shown like a server refusal. Returning null makes change stop
            // before writing.
            mutableState.update { it.copy(refusal = error) }
            null
        }
    }

    private fun begin(): Boolean {
        var started = false
        // update may rerun this lambda when another update races it, so started is reassigned on
        // every attempt and ends holding the result of the one that was committed.
        mutableState.update { current ->
            started = !current.busy
            // Only one change runs at a time: a call made while busy leaves the state untouched
            // and returns false. Starting clears the previous refusal and confirmation.
            if (started) current.copy(busy = true, refusal = null, done = null) else current
        }
        return started
    }
}
