package life.lifeos.feature.roomlist

import life.lifeos.core.featurekit.ListPaneMode
import life.lifeos.core.featurekit.device.ShortcutKeys
import life.lifeos.core.featurekit.device.shortcutKeys
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Placeholder for the room-list search field. Panes with a rail advertise the
 * platform's shortcut modifier; all other shapes use the plain search text.
 */
class SearchHint(
    val placeholder: StringKey,
    val focusTick: Int,
) {
    /**
     * The shortcut keys are read once here, so a later change to them does not update a hint
     * already built.
     */
    constructor(mode: ListPaneMode, focusTick: Int) : this(
        placeholderFor(mode, shortcutKeys),
        focusTick,
    )

    companion object {
        fun placeholderFor(mode: ListPaneMode, keys: ShortcutKeys): StringKey =
            when {
                // The rail check comes first, so without a rail the shortcut keys never affect the
                // text. Keys other than Ctrl or Command fall back to the same plain placeholder.
                !mode.hasRail -> StringKeys.messengerRegisterHeadSearchPlaceholder
                keys == ShortcutKeys.Ctrl -> StringKeys.nativeRoomListSearchPlaceholderCtrl
                keys == ShortcutKeys.Command -> StringKeys.nativeRoomListSearchPlaceholderMac
                else -> StringKeys.messengerRegisterHeadSearchPlaceholder
            }
    }
}
