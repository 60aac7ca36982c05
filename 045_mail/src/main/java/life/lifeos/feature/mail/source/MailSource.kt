/*
 * Presents mail as a chat-shelf source by mapping each overview state through stateOf. The state
 * flow starts the overview when the flow is first collected and stops it in finally. With stateIn
 * on the app scope and WhileSubscribed, that one collection stays alive for five seconds after the
 * last watcher leaves. Add, the connect action and connect all ask the overview for a connect and
 * show mail, while folder edits and room drops do nothing.
 */
package life.lifeos.feature.mail.source

import androidx.compose.runtime.Composable
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.sources.ChatPlace
import life.lifeos.core.featurekit.sources.ChatSource
import life.lifeos.core.featurekit.sources.ChatSourceState
import life.lifeos.core.featurekit.sources.FolderAction
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.featurekit.sources.SourceAvailability
import life.lifeos.core.featurekit.sources.SourceMark
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.list.MailColumn
import life.lifeos.feature.mail.list.MailPlacePreview
import life.lifeos.feature.mail.overview.MailAccess
import life.lifeos.feature.mail.overview.MailOverview
import life.lifeos.feature.mail.overview.MailOverviewState

/**
 * Mail in the chat shelf: one place per mailbox, the unread total as its badge, and the mail
 * column as its list. The overview is held open while the shelf watches this source.
 */
class MailSource(
    private val services: MailServices,
    private val overview: MailOverview,
) : ChatSource {
    override val id: String = ID

    override val order: Int = ORDER

    override val mark: SourceMark = SourceMark.Glyph(IconName.MAIL)

    override val titleKey: StringKey = StringKeys.mailListTitle

    override val state: StateFlow<ChatSourceState> =
        flow {
            // Started inside the flow so that it pairs with the stop in finally, which runs when
            // stateIn cancels the upstream collection.
            overview.start()
            try {
                // The initial value given to stateIn uses the same mapping on the current overview
                // state.
                emitAll(overview.state.map(::stateOf))
            } finally {
                overview.stop()
            }
        }.stateIn(services.appScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS), stateOf(overview.state.value))

    @Composable
    override fun ListColumn() {
        MailColumn(services, overview)
    }

    @Composable
    override fun PlacePreview(place: ChatPlace) {
        MailPlacePreview(services, overview, place)
    }

    /** Adding to mail connects another mailbox. */
    override fun add() = connect()

    /**
     * Mailboxes take no folder or room actions here.
     */
    override fun folder(folderId: String, action: FolderAction) = Unit

    override fun dropRoom(roomId: String, folderId: String) = Unit

    override fun act(action: SourceAction, accountId: String?) {
        // Any other source action is ignored.
        if (action == SourceAction.ConnectMailbox) connect()
    }

    /** Shows mail and has its column start the connect. */
    override fun connect() {
        overview.requestConnect()
        services.showMail()
    }

    companion object {
        const val ID: String = "mail"

        const val ORDER: Int = 20

        private const val STOP_TIMEOUT_MILLIS: Long = 5_000L

        /** Mail shows once it is granted or holds a mailbox; without a mailbox it offers to connect one. */
        fun stateOf(state: MailOverviewState): ChatSourceState {
            val granted = state.access == MailAccess.Granted
            val empty = state.accounts.isEmpty()
            // Example: denied with no mailboxes gives Hidden; granted with none gives Available,
            // the connect action, notConnected and the connect hint; denied but still holding a
            // mailbox gives Available without the connect action.
            return ChatSourceState(
                availability = if (granted || !empty) SourceAvailability.Available else SourceAvailability.Hidden,
                unread = state.unreadTotal,
                folders = MailFolders.mailboxes(state),
                sourceActions = if (granted) setOf(SourceAction.ConnectMailbox) else emptySet(),
                notConnected = empty,
                connectHint = StringKeys.mailConnectSub.takeIf { granted && empty },
            )
        }
    }
}
