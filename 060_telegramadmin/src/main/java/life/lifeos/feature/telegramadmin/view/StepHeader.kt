package life.lifeos.feature.telegramadmin.view

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetScreenBar
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.LocalSheetClose
import life.lifeos.core.strings.StringKeys

/**
 * A multi-step flow's in-screen header. On a top-level screen it is a [TopBar] with the title and a
 * back arrow. Inside a sheet it is the shared [SheetScreenBar], with [back] carried by the
 * [SheetHead] and the sheet's close action as its close handler.
 */
@Composable
fun StepHeader(
    title: String,
    back: () -> Unit,
) {
    // The system back gesture steps back the same way as the on-screen back arrow.
    BackHandler(onBack = back)

    // Gated on the actual sheet-presence signal.
    if (LocalSheetKind.current != null) {
        // Inside a sheet the bar keeps two separate actions: back calls the same step handler as
        // the system gesture, while close leaves the whole flow.
        SheetScreenBar(
            head = SheetHead(
                title = title,
                onBack = back,
            ),
            // Prefer the sheet's own close action, falling back to the screen chrome's navigation.
            close = LocalSheetClose.current ?: LocalScreenChrome.current.onNavigate,
        )
    } else {
        // Off a sheet there is no close action, so the arrow and the system gesture both call
        // back. Every flow using this header shares the same fixed test tag.
        TopBar(
            title = title,
            navigation = {
                IconButton(
                    icon = IconName.ARROW_LEFT,
                    label = text(StringKeys.commonBack),
                    testId = "telegram-group-step-back",
                    onClick = back,
                )
            },
        )
    }
}
