/*
 * Holds the new-chat screen state: the search text, whether the invite sheet is shown, and three
 * sub-models built from the same context. Query edits go to the people directory and clear any
 * creation error. Actions either push a route, show the invite sheet, or create a room and open
 * its conversation once creation returns a result. dispose cancels the shared scope.
 */
package life.lifeos.feature.roomlist.create

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.CreateAgentRoute
import life.lifeos.core.navigation.CreateRoomKind
import life.lifeos.core.navigation.CreateRoomRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.sync.PersonChoice
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.rules.CreationIntent

/** Владелец состояния экрана. */
class NewChatModel(
    private val context: RoomListContext,
    val scope: CoroutineScope,
) {
    private val mutableQuery = MutableStateFlow("")
    private val mutableInviting = MutableStateFlow(false)

    val query: StateFlow<String> = mutableQuery.asStateFlow()

    /**
     * The directory and invite models get this model's scope, so cancelling it in dispose also
     * stops their coroutines; creation gets no scope.
     */
    val directory = PeopleDirectory(context, scope)
    val creation = RoomCreation(context)
    val invite = InviteModel(context, scope)

    val inviting: StateFlow<Boolean> = mutableInviting.asStateFlow()

    /** Действия над пустым полем. */
    val showsActions: Boolean get() = mutableQuery.value.isBlank()

    /** Закрыть обе подчинённые модели единым владельцем. */
    fun dispose() {
        scope.cancel()
    }

    fun updateQuery(value: String) {
        mutableQuery.value = value
        // Each edit is forwarded immediately, and any old creation error is cleared because it no
        // longer matches the new input.
        directory.update(value)
        creation.clearError()
    }

    fun perform(action: NewChatAction) {
        // With no navigator, every action is dropped, including Invite, which does not navigate.
        val navigator = context.navigator ?: return
        when (action) {
            // Quick is the only action that suspends, so it is launched in scope while the others
            // run at once.
            NewChatAction.Quick -> scope.launch { open(CreationIntent.Lifeos) }
            NewChatAction.Agent -> navigator.push(CreateAgentRoute)
            NewChatAction.Group -> navigator.push(CreateRoomRoute(CreateRoomKind.Group))
            NewChatAction.Channel -> navigator.push(CreateRoomRoute(CreateRoomKind.Channel))
            NewChatAction.Invite -> mutableInviting.value = true
        }
    }

    fun closeInvite() {
        mutableInviting.value = false
        invite.again()
    }

    /**
     * Unlike Quick, this suspends in the caller's coroutine rather than launching in scope.
     */
    suspend fun select(person: PersonChoice) {
        open(CreationIntent.Direct(person.id))
    }

    /** Успешное создание ведёт в открытый чат. */
    private suspend fun open(intent: CreationIntent) {
        // A null result from create stops here, so no navigation happens and the screen stays as
        // it is.
        val opened = creation.create(intent) ?: return
        // The navigator is read again after the suspending create; if it is null by now, the new
        // room is not opened.
        context.navigator?.open(ConversationRoute(opened.room.id), RoutePresentation.Primary)
    }
}
