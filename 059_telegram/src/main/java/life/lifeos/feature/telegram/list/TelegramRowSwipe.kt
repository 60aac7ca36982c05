package life.lifeos.feature.telegram.list

import life.lifeos.core.designsystem.SwipeTone
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.strings.StringKeys

/**
 * Swipe-раскладка для строк ленты чатов: делит команды [ChatCommand] строки на
 * start/end стороны и даёт swipe-действиям заголовки (ключи [StringKeys]) и тоны.
 *
 * Слева — read/mark-unread/pin/unpin, справа — archive/unarchive/mute/unmute;
 * остальные команды в swipe не попадают.
 * Чистая функция — без Compose.
 */
object TelegramRowSwipe {

    /** Команды, которые живут по swipe'у слева. */
    private val START = setOf(
        ChatCommand.Read, ChatCommand.MarkUnread, ChatCommand.Pin, ChatCommand.Unpin,
    )

    /** Команды, которые живут справа, в порядке показа. */
    private val END = listOf(
        ChatCommand.Archive, ChatCommand.Unarchive, ChatCommand.Mute, ChatCommand.Unmute,
    )

    /**
     * Делит команды строки [commands] на (start, end). Start идёт в порядке [commands],
     * end — в порядке [END] (archive, unarchive, mute, unmute).
     */
    fun plan(commands: List<ChatCommand>): Pair<List<ChatCommand>, List<ChatCommand>> {
        // Start keeps the caller's order and any duplicates. Commands in neither set appear on no
        // side.
        val start = commands.filter { it in START }
        // Walks END, so the end side's order never depends on commands, and a duplicated command
        // appears only once.
        val end = END.filter { it in commands }
        return start to end
    }

    /**
     * Ключ заголовка swipe-действия для [command] из центрального реестра [StringKeys].
     */
    fun title(command: ChatCommand) = when (command) {
        // Unmute falls to the else branch below, as does any command outside START and END. plan
        // never yields those.
        ChatCommand.Read -> StringKeys.nativeRoomListMarkReadShort
        ChatCommand.MarkUnread -> StringKeys.nativeRoomListMarkUnreadShort
        ChatCommand.Pin -> StringKeys.messengerRoomPreferencesPin
        ChatCommand.Unpin -> StringKeys.messengerRoomPreferencesUnpin
        ChatCommand.Mute -> StringKeys.nativeRoomListMuteShort
        ChatCommand.Archive -> StringKeys.messengerArchiveMove
        ChatCommand.Unarchive -> StringKeys.telegramListMenuUnarchive
        else -> StringKeys.nativeRoomListUnmuteShort
    }

    /**
     * Тон свайп-действия: read/mark-unread/archive/unarchive — [SwipeTone.Info];
     * pin/unpin — [SwipeTone.Accent]; остальные (mute/unmute) — [SwipeTone.Warning].
     */
    fun tone(command: ChatCommand): SwipeTone = when (command) {
        // Mute and Unmute take the else branch, Warning, which also catches any other command.
        ChatCommand.Read, ChatCommand.MarkUnread, ChatCommand.Archive, ChatCommand.Unarchive -> SwipeTone.Info
        ChatCommand.Pin, ChatCommand.Unpin -> SwipeTone.Accent
        else -> SwipeTone.Warning
    }
}
