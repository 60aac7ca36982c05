package life.lifeos.core.designsystem

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

/** Radius of the floating menu card. */
val MenuShape: Shape = RoundedCornerShape(Metrics.menuRadius)

/**
 * Shape of the items inside a menu card, delivered via composition. [MenuCard]
 * provides the rounded item shape; outside a card it is null.
 */
val LocalMenuItemShape: ProvidableCompositionLocal<Shape?> = staticCompositionLocalOf<Shape?> { null }

/**
 * The shared floating menu container.
 *
 * Clipped to [MenuShape] with the [Elevation.overlay] shadow and menu padding,
 * it takes focus itself on composition. The card sizes to its content and
 * scrolls once that content exceeds the window height less two step5 spacings.
 */
@Composable
fun MenuCard(
    width: MenuWidth,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = MenuCard(menuWidth(width), modifier, takesFocus = true, content)

/** [MenuCard] with an explicit [Dp] width; [Dp.Unspecified] sizes to content. */
@Composable
fun MenuCard(
    width: Dp,
    modifier: Modifier,
    takesFocus: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Read here because the key handler lambda runs outside composition and cannot read
    // composition locals.
    val focusManager = LocalFocusManager.current
    // Remembered so the requester bound in the modifier chain stays the same across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    // Keyed on the remembered requester, this runs once per card and again only when takesFocus
    // changes.
    LaunchedEffect(focusRequester, takesFocus) {
        // A menu that takes no focus itself must not grab it either.
        if (takesFocus) focusRequester.requestFocus()
    }

    // Modifier order matters: focusRequester binds to the focusable after it, and padding sits
    // inside verticalScroll so it scrolls with the content. Dp.Unspecified has a NaN value, hence
    // the isNaN test. The preview handler sees arrow keys before any focused row does.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .then(if (width.value.isNaN()) Modifier else Modifier.width(width))
            // The full window less both margins: it scrolls instead of
            // running off screen.
            .heightIn(max = windowHeight() - Spacing.step5 * 2)
            .elevation(Elevation.overlay, MenuShape, Palette.surface)
            .clip(MenuShape)
            .pointerSink()
            .onPreviewKeyEvent { key ->
                val direction = key.key
                // Arrow keys move focus between the menu's rows.
                key.type == KeyEventType.KeyDown && when (direction) {
                    // moveFocus reports whether focus moved, so at the first or last row the key
                    // goes unconsumed; KeyUp is never consumed.
                    Key.DirectionDown -> focusManager.moveFocus(FocusDirection.Next)
                    Key.DirectionUp -> focusManager.moveFocus(FocusDirection.Previous)
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable()
            .verticalScroll(rememberScrollState())
            .padding(Metrics.menuPadding)
            .testTag("menu-card"),
    ) {
        // Rows read their rounded shape from here; outside a card LocalMenuItemShape stays null.
        CompositionLocalProvider(
            LocalMenuItemShape provides RoundedCornerShape(Metrics.menuItemRadius),
            // Menus sit on the surface layer.
            LocalOnSurface provides true,
        ) {
            content()
        }
    }
}
