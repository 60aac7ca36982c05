@file:JvmName("UiTreeHapticsKt")

package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.rememberHaptic

/** Plays a success haptic when [line] changes to `Done`. */
@Composable
fun DoneHaptic(line: UiLiveLine) {
    val play = rememberHaptic()
    // Seeded with the first line, so a Done already present on mount stays silent.
    var seen by remember { mutableStateOf(line) }
    // Reruns on each change of line; seen still holds the prior line here.
    LaunchedEffect(line) {
        if (UiTreeHaptics.cheers(line, seen)) play(Haptic.Success)
        // Must follow the check, or cheers would compare line with itself.
        seen = line
    }
}
