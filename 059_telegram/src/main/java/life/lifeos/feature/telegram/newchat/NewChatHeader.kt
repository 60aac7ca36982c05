/*
 * Chooses how the new-chat flow's header is drawn, based on whether a back action is given and on
 * composition locals. Without a back action only a plain titled header appears; with one, the
 * sheet context decides between a sheet bar and a top bar.
 */
package life.lifeos.feature.telegram.newchat

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetScreenBar
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.LocalSheetClose
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.strings.StringKeys

@Composable
internal fun NewChatHeader(title: String, back: (() -> Unit)?) {
    // A null back action means there is nowhere to return to, so the early return skips both bar
    // variants.
    if (back == null) {
        ScreenHeader(title)
        return
    }
    // Inside a sheet the header becomes a sheet bar; elsewhere a top bar with a back button.
    if (LocalSheetKind.current != null) {
        // When no sheet close is provided, closing falls back to the screen chrome's navigate
        // callback, so the sheet bar always receives a close handler.
        val onClose = LocalSheetClose.current ?: LocalScreenChrome.current.onNavigate
        SheetScreenBar(SheetHead(title = title, onBack = back), onClose)
    } else {
        TopBar(
            title = title,
            navigation = {
                IconButton(
                    icon = IconName.BACK,
                    label = text(StringKeys.commonBack),
                    testId = "telegram-new-chat-back",
                    onClick = back,
                )
            },
        )
    }
}
