/*
 * Draws a swipe-to-dismiss row whose end-to-start swipe runs a SwipeAction, as does a matching
 * custom accessibility action. One dismiss state is shared by the background, which shows or hides
 * by swipe direction, and by onDismiss, which runs the action and then resets the row.
 * SwipeBackground draws the coloured strip with the action's icon and title.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.launch

/**
 * Row that runs [action] when swiped from end to start. The same action is
 * also exposed as a custom accessibility action, and the row springs back
 * after the action has run.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwipeActions(
    action: SwipeAction,
    modifier: Modifier = Modifier,
    ground: Color? = null,
    content: @Composable () -> Unit,
) {
    // Shared state: the background lambda reads its dismissDirection, and onDismiss resets it
    // after the action runs.
    val state = rememberSwipeToDismissBoxState()
    val scope = rememberCoroutineScope()
    val background: @Composable RowScope.() -> Unit = {
        // With a custom ground the action background only shows while swiping.
        if (ground == null || state.dismissDirection != SwipeToDismissBoxValue.Settled) {
            SwipeBackground(action)
        }
    }

    // Keyed on action, so the semantics lambda is rebuilt only when the action changes; returning
    // true reports the action as handled without any swipe.
    val a11y: SemanticsPropertyReceiver.() -> Unit = remember(action) {
        {
          customActions = listOf(
            CustomAccessibilityAction(action.title) {
              action.perform()
              true
            }
          )
        }
    }

    // mergeDescendants is false, so the content keeps its own accessibility nodes next to the
    // custom action.
    val v = modifier.semantics(mergeDescendants = false, properties = a11y)

    SwipeToDismissBox(
      state = state,
      backgroundContent = background,
      modifier = v,
      enableDismissFromStartToEnd = false,
      onDismiss = remember(action, scope, state) {
        { _: SwipeToDismissBoxValue ->
          action.perform()
          // reset suspends, so it is launched in the composition scope; without it the row would
          // stay dismissed after the action.
          scope.launch { state.reset() }
          // Explicit Unit keeps the lambda from returning the Job from launch.
          Unit
        }
      },
    ) {
      // An opaque fill hides the action strip while the row is settled; it falls back to surface
      // or canvas depending on LocalOnSurface.
      Box(
          modifier = Modifier.background(
              ground
                  ?: if (LocalOnSurface.current) Palette.surface
                  else Palette.canvas
          ),
          contentAlignment = Alignment.TopStart,
      ) {
        content()
      }
    }
}

@Composable
private fun SwipeBackground(action: SwipeAction) {
    val modifier = Modifier.fillMaxSize()
    // Destructive actions get the danger colour and onAccent tint, and others get inkSecondary and
    // inkInverse.
    val color = if (action.destructive) Palette.danger else Palette.inkSecondary
    Row(
        modifier = modifier
            .background(color)
            .padding(horizontal = Spacing.step4)
            .testTag(action.testId),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val tint = if (action.destructive) Palette.onAccent else Palette.inkInverse
        LifeOSIcon(action.icon, tint = tint)
        LifeOSText(action.title, TextStyle.ButtonS, color = tint)
    }
}
