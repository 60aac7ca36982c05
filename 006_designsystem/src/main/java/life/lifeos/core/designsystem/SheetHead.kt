package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The header of a sheet: title, optional subtitle and step badge, optional back callback,
 * test ids for the close and back buttons, an optional action and a list of tools.
 */
@Immutable
class SheetHead(
    val title: String,
    val subtitle: String? = null,
    val step: SheetStep? = null,
    val onBack: (() -> Unit)? = null,
    val closeTestId: String = "sheet-close",
    val backTestId: String = "sheet-back",
    val action: SheetAction? = null,
    val tools: List<SheetTool> = emptyList(),
)

/**
 * Renders a sheet header from its [head] spec.
 *
 * [close] supplies the close affordance: whether the X is shown, what it performs and whether the back and close
 * buttons are enabled.
 */
@Composable
internal fun SheetHeadView(
    head: SheetHead,
    kind: SheetKind,
    close: HeadClose,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(headPadding(kind, close.shown)),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rendered only when onBack is set. It shares close.dismissible with the close button, so
        // both are enabled or disabled together.
        head.onBack?.let { goBack ->
            IconButton(
                icon = IconName.BACK,
                label = text(StringKeys.commonBack),
                testId = head.backTestId,
                onClick = goBack,
                enabled = close.dismissible,
            )
        }
        // The weight gives the title column all width left after the back button and the
        // accessories, which keep their natural sizes.
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
            modifier = Modifier.weight(1f),
        ) {
            // Marks the title as a heading for accessibility services.
            LifeOSText(head.title, TextStyle.Title, color = Palette.ink, modifier = Modifier.semantics { heading() })
            head.subtitle?.let { LifeOSText(it, TextStyle.Label, color = Palette.inkMuted) }

            // Order is subtitle, then step-caption.
            head.step?.let { StepCaption(it) }
        }
        // All accessories sit together at the trailing edge — the action, then the tools, with the close as the
        // farthest right.
        head.action?.let { action ->
            LifeOSButton(
                title = action.title,
                testId = action.testId,
                onClick = action.onClick,
                size = ButtonSize.Compact,
                busy = action.busy,
                enabled = action.enabled,
            )
        }
        // Cap the rendering so an overfull list can never widen the accessory row and shrink the title's width.
        head.tools.take(HEAD_TOOLS).forEach { tool ->
            IconButton(
                icon = tool.icon,
                label = tool.label,
                testId = tool.testId,
                onClick = tool.onClick,
            )
        }
        // A screen-supplied trailing action — composed after the tools, before the close — so it lands with the
        // other accessories instead of overlaying the head.
        actions()
        // The same close.shown flag drives headPadding, so the end inset and the presence of the X
        // always agree.
        if (close.shown) {
            IconButton(
                icon = IconName.CLOSE,
                label = text(StringKeys.commonClose),
                testId = head.closeTestId,
                onClick = close.perform,
                enabled = close.dismissible,
            )
        }
    }
}

/**
 * At most this many tools render, and any further entries in head.tools are dropped without error.
 */
private const val HEAD_TOOLS = 2

/**
 * Only Sheet depends on closeShown, and it sets no top padding, so its top inset is zero. Modal
 * and Popover share identical padding whether or not the close is shown.
 */
private fun headPadding(kind: SheetKind, closeShown: Boolean): PaddingValues = when (kind) {
    SheetKind.Sheet -> PaddingValues(
        start = Spacing.step4,
        // A shown close button brings its own inset, so the end padding shrinks.
        end = if (closeShown) Spacing.step2 else Spacing.step4,
        bottom = Spacing.step4,
    )

    SheetKind.Modal -> PaddingValues(start = Spacing.step5, top = Spacing.step3, end = Spacing.step4, bottom = Spacing.step4)
    SheetKind.Popover -> PaddingValues(start = Spacing.step5, top = Spacing.step3, end = Spacing.step4, bottom = Spacing.step4)
}

/**
 * The sheet footer action row, inset by the sheet kind's gutter on both sides. Does NOT constrain the height - each
 * child keeps its natural size.
 */
@Composable
fun SheetFooter(
    modifier: Modifier = Modifier,
    buttons: @Composable RowScope.() -> Unit,
) {
    // Outside a sheet the footer falls back to the Sheet kind.
    val kind = LocalSheetKind.current ?: SheetKind.Sheet
    // The same gutter goes on both sides, and there is no bottom padding.
    val gutter = kind.gutter
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = gutter, top = Spacing.step5, end = gutter),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
        content = buttons,
    )
}

/**
 * The non-modal screen header: the title (+ subtitle) and any trailing actions, rendered through [SheetHeadView] with
 * a shown close button. Renders nothing outside a sheet.
 *
 * @param head the header to render (title, optional subtitle/action/tools/step, optional back).
 * @param close invoked by the close button.
 * @param modifier the root modifier.
 * @param actions extra trailing glyphs beyond [SheetHead.action] / [SheetHead.tools].
 */
@Composable
fun SheetScreenBar(
    head: SheetHead,
    close: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // With no enclosing sheet kind this returns before composing anything, unlike SheetFooter,
    // which falls back to the Sheet kind.
    val kind = LocalSheetKind.current ?: return
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The close button is always shown here.
        SheetHeadView(head = head, kind = kind, close = HeadClose(dismissible = true, perform = close, shown = true), actions = actions)
    }
}
