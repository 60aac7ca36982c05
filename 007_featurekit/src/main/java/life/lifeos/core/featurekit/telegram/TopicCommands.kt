/*
 * Derives which topic commands to offer from a topic's pinned, closed and hidden flags and the
 * caller's management right. Each command also maps to a label key, an icon and, for in-place
 * commands, the management change to send. These three mappings are pure lookups, while of depends
 * on topic state.
 */
package life.lifeos.core.featurekit.telegram

import life.lifeos.core.contracts.TelegramForumTopic
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramTopicChange

/**
 * How [TopicCommand]s derive from a topic's state and how they present.
 *
 * Without management authority the set is empty.
 */
object TopicCommands {
    fun of(
        topic: TelegramForumTopic,
        canManage: Boolean,
    ): List<TopicCommand> {
        // Without management authority the whole menu is empty, whatever the topic's state.
        if (!canManage) return emptyList()
        // Id 1 is the forum's General topic.
        val general = topic.id.toLong() == 1L
        // The order is fixed: Edit, the pin toggle, the close toggle, then hide/show or Delete. A
        // pinned, open ordinary topic gives [Edit, Unpin, Close, Delete]. A closed, hidden General
        // topic gives [Edit, Reopen, ShowGeneral].
        return buildList {
            add(TopicCommand.Edit)
            // General can't be pinned or deleted; it is hidden or shown instead.
            if (!general) add(if (topic.pinned) TopicCommand.Unpin else TopicCommand.Pin)
            // Each toggle offers the opposite of the current state, so a closed topic offers
            // Reopen.
            add(if (topic.closed) TopicCommand.Reopen else TopicCommand.Close)
            add(if (general) {
                if (topic.hidden) TopicCommand.ShowGeneral else TopicCommand.HideGeneral
            } else TopicCommand.Delete)
        }
    }

    /**
     * Like icon and change, this when has no else branch, so every new TopicCommand value must be
     * mapped here before the code compiles.
     */
    fun label(command: TopicCommand): StringKey =
        when (command) {
            TopicCommand.Edit -> StringKeys.telegramTopicsEdit
            TopicCommand.Pin -> StringKeys.telegramChatMenuPin
            TopicCommand.Unpin -> StringKeys.telegramChatMenuUnpin
            TopicCommand.Close -> StringKeys.telegramTopicsClose
            TopicCommand.Reopen -> StringKeys.telegramTopicsReopen
            TopicCommand.HideGeneral -> StringKeys.telegramTopicsHideGeneral
            TopicCommand.ShowGeneral -> StringKeys.telegramTopicsShowGeneral
            TopicCommand.Delete -> StringKeys.telegramTopicsDelete
        }

    fun icon(command: TopicCommand): IconName =
        when (command) {
            TopicCommand.Edit -> IconName.PENCIL
            TopicCommand.Pin -> IconName.PIN
            TopicCommand.Unpin -> IconName.PIN_OFF
            TopicCommand.Close -> IconName.LOCK
            TopicCommand.Reopen -> IconName.UNLOCK
            TopicCommand.HideGeneral -> IconName.EYE_OFF
            TopicCommand.ShowGeneral -> IconName.EYE
            TopicCommand.Delete -> IconName.TRASH
        }

    /**
     * A management change for an in-place command — or `null` for
     * [TopicCommand.Edit] and [TopicCommand.Delete], which aren't in-place changes.
     */
    fun change(command: TopicCommand): TelegramTopicChange? =
        when (command) {
            // The flag carries the state to reach rather than the action name, so Unpin sends
            // Pin(false) and Reopen sends Close(false).
            TopicCommand.Pin -> TelegramTopicChange.Pin(true)
            TopicCommand.Unpin -> TelegramTopicChange.Pin(false)
            TopicCommand.Close -> TelegramTopicChange.Close(true)
            TopicCommand.Reopen -> TelegramTopicChange.Close(false)
            TopicCommand.HideGeneral -> TelegramTopicChange.Hide(true)
            TopicCommand.ShowGeneral -> TelegramTopicChange.Hide(false)
            TopicCommand.Edit, TopicCommand.Delete -> null
        }
}
