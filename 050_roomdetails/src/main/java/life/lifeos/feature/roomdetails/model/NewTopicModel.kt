/*
 * Holds the typed topic name and send status in a state flow and turns a submit into a create
 * request. `submit` checks the name locally, marks sending, calls the API through `details.read`,
 * which writes any error into state, then clears sending. On success it settles the creation key,
 * hands the new topic to `topics` and navigates back.
 */
package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.CreateThreadTopic
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomdetails.rules.TopicName
import life.lifeos.feature.roomdetails.rules.TopicNameRefusal

/**
 * Topic creation state and flow. The name is validated locally before it is sent.
 */
class NewTopicModel(
    private val details: RoomDetailsModel,
    private val topics: RoomTopicsModel,
) {
    data class State(
        val name: String = "",
        val refusal: TopicNameRefusal? = null,
        val sending: Boolean = false,
        val failure: ApiError? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    fun updateName(name: String) {
        mutableState.update { it.copy(name = name) }
    }

    /** Submits the topic and goes back on success. Returns whether it did. */
    suspend fun submit(): Boolean {
        val current = mutableState.value
        // A second submit while one is in flight returns false without changing state.
        if (current.sending) return false

        val refusal = TopicName.refusal(current.name)
        // A single write stores the refusal, clears any earlier failure and marks sending only
        // when the name passed.
        mutableState.value = current.copy(refusal = refusal, sending = refusal == null, failure = null)
        if (refusal != null) return false

        val name = current.name.trim()
        // The key is built from the fixed label and the bytes of the trimmed name.
        val key = details.keys.key(INTENT, name.encodeToByteArray())
        val created =
            details.read("room_topic_create_failed", { error -> mutableState.update { it.copy(failure = error) } }) {
                topics.api.create(CreateThreadTopic(key, name = name))
            }
        // Runs on both outcomes, because a null result must also end sending.
        mutableState.update { it.copy(sending = false) }
        if (created == null) return false

        // The key is settled only after the topic was created.
        details.keys.settle(INTENT)
        topics.accept(created)
        details.services.back()
        return true
    }

    private companion object {
        /** Label for the topic creation key; never the typed name. */
        const val INTENT = "create-topic"
    }
}
