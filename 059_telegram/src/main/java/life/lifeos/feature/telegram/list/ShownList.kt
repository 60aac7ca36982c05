package life.lifeos.feature.telegram.list

import life.lifeos.core.telegram.TelegramDialogFeedState

/** The folder list model and the dialog feed state it shows. */
class ShownList(
    val model: TelegramListModel,
    val state: TelegramDialogFeedState,
)
