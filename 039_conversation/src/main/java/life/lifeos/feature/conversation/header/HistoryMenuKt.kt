/*
 * Closes the soft keyboard once active turns true: an effect waits for window focus, lets frames
 * settle, clears focus, hides the keyboard and then reports through done.
 */
@file:JvmName("HistoryMenuKt")

package life.lifeos.feature.conversation.header

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalWindowInfo
import kotlinx.coroutines.flow.first

/** 收鍵盤前等待的 compose 幀數。 */
private const val SETTLE_FRAMES = 2

/**
 * [active] 時先等視窗取得焦點，再靜置 [SETTLE_FRAMES] 幀，然後清除焦點、
 * 收起鍵盤並呼叫 [done]。
 */
@Composable
internal fun KeyboardStaysClosed(
    active: Boolean,
    done: () -> Unit,
) {
    val window = LocalWindowInfo.current
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on active, so a change cancels a pending wait; done never runs while active is false.
    LaunchedEffect(active) {
        if (!active) return@LaunchedEffect
        // Suspends until the window is focused, or passes at once if it already is.
        snapshotFlow { window.isWindowFocused }.first { it }
        repeat(SETTLE_FRAMES) { withFrameNanos {} }
        focus.clearFocus(force = true)
        // With no keyboard controller, only focus is cleared, but done still runs.
        keyboard?.hide()
        done()
    }
}
