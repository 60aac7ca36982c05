package life.lifeos.feature.telegramchat.savedpicker

import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.feature.telegramchat.logic.SavedPick
import life.lifeos.feature.telegramchat.logic.SavedSelection
import life.lifeos.feature.telegramchat.model.ChatSearchState

/**
 * One immutable snapshot the picker sheet renders from. Bundles the saved-chats list (with its
 * pull-state in [latest]) and the topic-search state ([found]); while the search [ChatSearchState.asks],
 * the derived flags below follow the search instead of the saved-chats list.
 */
class SavedPickerView(
    /** The saved-chats roster. */
    val picks: List<SavedPick>,
    /** The saved-chats pull-state (messages / dialog / failure / can-load-older) backing [picks]. */
    val latest: TelegramMessageFeedState,
    /** The topic-search state; inactive while it does not [ChatSearchState.asks]. */
    val found: ChatSearchState,
    /** The picker's in-sheet multi-select. */
    val selection: SavedSelection,
) {
    /** True while the active search loads, or while the saved-chats list has neither messages, a dialog nor a failure yet. */
    val loading: Boolean
        get() = if (found.asks) found.loading
        else latest.messages.isEmpty() && latest.dialog == null && latest.failure == null

    /** True when this picker (saved-chats or its active search) can pull more older results. */
    val more: Boolean get() = if (found.asks) found.more != null else latest.canLoadOlder

    /** True while a load of more results is in flight on this picker. */
    val moreBusy: Boolean get() = if (found.asks) found.more?.loading == true else latest.loadingOlder
}
