/*
 * Installs a pointer handler that awaits events forever; keying on Unit avoids restarts.
 */
package life.lifeos.feature.callscreen

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

/** 持续等待指针事件,不让触摸落到下层。 */
fun Modifier.swallowTouches(): Modifier = pointerInput(Unit) {
  awaitPointerEventScope { while (true) awaitPointerEvent() }
}
