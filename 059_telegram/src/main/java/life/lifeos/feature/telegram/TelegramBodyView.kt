package life.lifeos.feature.telegram

import life.lifeos.feature.telegram.list.ListControls
import life.lifeos.feature.telegram.list.ListView

/**
 * Everything drawn for the body: the list and its controls.
 */
class TelegramBodyView(val list: ListView, val controls: ListControls)
