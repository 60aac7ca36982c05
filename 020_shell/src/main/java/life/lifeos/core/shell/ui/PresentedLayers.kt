package life.lifeos.core.shell.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.ModalHeight
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.featurekit.LocalSheetClose
import life.lifeos.core.navigation.PresentedStack
import life.lifeos.core.shell.navigation.Pane
import life.lifeos.core.shell.navigation.RouteSlot
import life.lifeos.core.shell.navigation.ShellChrome
import life.lifeos.core.shell.navigation.StackChrome

/**
 * Shows the presented sheet stack, if any, inside a [LifeOSSheet] sized by the
 * root route's card width, with the shell's sheet footer below the stack.
 */
@Composable
fun SheetLayer(views: ShellViews,
  onDismiss: () -> Unit,
  sheet: PresentedStack?,
  chrome: ShellChrome,
) {
  // With no stack, no sheet or dim is drawn.
  val stack = sheet ?: return
  LifeOSSheet(
    onDismiss = onDismiss,
    style = SheetStyle(width = views.card(stack.root), modalHeight = ModalHeight.Capped),
  ) {
    // Routes inside the sheet close it through the same callback as a dismiss.
    CompositionLocalProvider(LocalSheetClose provides onDismiss) {
      // For a modal-kind sheet the box may be shorter than its weighted share, so the sheet wraps
      // the stack and the footer sits right under it. Other kinds give the stack all remaining
      // height and keep the footer at the bottom.
      val fill = LocalSheetKind.current != SheetKind.Modal
      Box(Modifier.fillMaxWidth().weight(1f, fill = fill)) {
        PresentedStackView(views, stack, chrome, RouteSlot.Sheet)
      }
      views.sheetFooter()
    }
  }
}

/**
 * The full-screen takeover. A new presentation slides in from the bottom and
 * the old one slides out downwards; content is keyed by the stack's root.
 */
@Composable
fun FullScreenLayer(views: ShellViews,
  fullScreen: PresentedStack?,
  chrome: ShellChrome,
) {
  // Null is animated like any other state, so dismissing slides the last stack out. Keying by root
  // means path pushes within the same root swap in place without sliding the whole layer.
  AnimatedContent(
    targetState = fullScreen,
    transitionSpec = {
      slideInVertically(Motion.ease()) { it } togetherWith slideOutVertically(Motion.ease()) { it }
    },
    contentKey = { it?.root },
    label = "full-screen",
    modifier = Modifier.fillMaxSize(),
  ) { stack ->
    if (stack != null) {
      Box(Modifier.coveringLayer().paneInsets(Pane.Whole)) {
        PresentedStackView(views, stack, chrome, RouteSlot.FullScreen)
      }
    }
  }
}

/**
 * Renders one presented stack: the path entries with presented-path chrome,
 * and the root route with the chrome of the given slot.
 */
@Composable
private fun PresentedStackView(
  views: ShellViews,
  stack: PresentedStack,
  chrome: ShellChrome,
  slot: RouteSlot,
) {
  // Only a modal-kind sheet asks the stack to fit its content.
  val inSheet = slot == RouteSlot.Sheet && LocalSheetKind.current == SheetKind.Modal
  RouteStack(
    views = views,
    entries = StackChrome(chrome.of(RouteSlot.PresentedPath)).entries(stack.path),
    fit = inSheet,
  ) { RouteScreen(views.route(stack.root), chrome.of(slot)) }
}
