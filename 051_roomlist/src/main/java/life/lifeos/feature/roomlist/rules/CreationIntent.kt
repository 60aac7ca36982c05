package life.lifeos.feature.roomlist.rules

import life.lifeos.core.contracts.CreateRoomInput
import life.lifeos.core.contracts.CreateRoomInputChannel
import life.lifeos.core.contracts.CreateRoomInputDirect
import life.lifeos.core.contracts.CreateRoomInputGroup
import life.lifeos.core.contracts.CreateRoomInputLifeos

/** What the creation card leaves behind, before the request id turns it into a backend parameter. */
sealed interface CreationIntent {
    /**
     * The intent holds no request id, so the same intent can be turned into an input for whatever
     * id the caller supplies.
     */
    fun input(requestId: String): CreateRoomInput

    /** Only the request id is set; everything else stays at its defaults. */
    data object Lifeos : CreationIntent {
        override fun input(requestId: String): CreateRoomInput = CreateRoomInputLifeos(clientRequestId = requestId)
    }

    /** [personId] is the chosen person's profile identifier, verbatim. */
    data class Direct(val personId: String) : CreationIntent {
        /**
         * Arguments go by position, so their order must follow CreateRoomInputDirect's parameters.
         */
        override fun input(requestId: String): CreateRoomInput =
            CreateRoomInputDirect(requestId, personId)
    }

    /** [personIds] are the chosen people's profile identifiers, verbatim. */
    data class Group(
        val title: String,
        val description: String?,
        val personIds: List<String>,
    ) : CreationIntent {
        override fun input(requestId: String): CreateRoomInput = CreateRoomInputGroup(
            clientRequestId = requestId,
            description = description,
            personIds = personIds,
            title = title,
        )
    }

    /** Who joins is the backend's decision; the client sends none. */
    data class Channel(
        val title: String,
        val description: String?,
    ) : CreationIntent {
        /**
         * Positional, unlike Group: requestId, description, title must stay in
         * CreateRoomInputChannel's parameter order.
         */
        override fun input(requestId: String): CreateRoomInput = CreateRoomInputChannel(
            requestId,
            description,
            title,
        )
    }
}
