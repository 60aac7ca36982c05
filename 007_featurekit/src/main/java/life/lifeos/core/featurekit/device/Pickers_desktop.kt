package life.lifeos.core.featurekit.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import life.lifeos.core.featurekit.device.FileChooser.Kind
import life.lifeos.core.featurekit.files.IncomingContent
import java.io.File
import java.io.IOException

/**
 * A single-photo pick on the desktop window through the native file dialog over image
 * types. [onPicked] receives the first chosen file, if any. The launch reports whether
 * the dialog produced a selection (a cancelled dialog reads as not launched).
 */
@Composable
fun rememberPhotoPicker(onPicked: (IncomingContent) -> Unit): PickerLaunch {
    // The remembered launch reads the latest onPicked through this state, so a new callback takes
    // effect without rebuilding the launch.
    val current by rememberUpdatedState(onPicked)
    return remember {
        PickerLaunch {
            // A null result is a cancelled dialog. An empty list still counts as launched, but
            // calls nothing.
            FileChooser.choose(Kind.Images, multiple = false)?.also { picked ->
                picked.firstOrNull()?.let { current(it) }
            } != null
        }
    }
}

/**
 * A multi-select media pick on the desktop window. Selections beyond [limit] are
 * truncated to the first [limit] items; an empty selection does not call [onPicked].
 */
@Composable
fun rememberMediaPicker(
    videos: Boolean,
    limit: Int,
    onPicked: (List<IncomingContent>) -> Unit,
): PickerLaunch {
    val current by rememberUpdatedState(onPicked)
    val kind = if (videos) Kind.Media else Kind.Images
    // Keyed on kind and limit so a change to either builds a new launch. A new onPicked alone does
    // not.
    return remember(kind, limit) {
        PickerLaunch {
            // limit must not be negative, since take rejects it; with 0, a non-empty pick calls
            // onPicked with an empty list.
            FileChooser.choose(kind, multiple = true)?.also { picked ->
                if (picked.isNotEmpty()) current(picked.take(limit))
            } != null
        }
    }
}

/** Any type, any amount, on the desktop window; an empty selection does not call [onPicked]. */
@Composable
fun rememberFilePicker(
    onPicked: (List<IncomingContent>) -> Unit,
): PickerLaunch {
    val current by rememberUpdatedState(onPicked)
    return remember {
        PickerLaunch {
            FileChooser.choose(Kind.Any, multiple = true)?.also { picked ->
                if (picked.isNotEmpty()) current(picked)
            } != null
        }
    }
}

/**
 * The native save dialog on the desktop window: a cancelled dialog calls nothing, a
 * chosen destination gets the bytes written in one pass, and an unwritable destination
 * reads as a failed save. Returns false when no file chooser is available.
 */
@Composable
fun rememberFileSaver(onSaved: (Boolean) -> Unit): FileSaveLaunch {
    val current by rememberUpdatedState(onSaved)
    return remember {
        FileSaveLaunch { suggestedName, mimeType, content ->
            if (!FileChooser.available) return@FileSaveLaunch false
            FileChooser.chooseDestination(suggestedName)?.let { destination ->
                current(destination.write(content))
            }
            // Returns true even on cancel or a failed write; the outcome reaches onSaved instead.
            true
        }
    }
}

/**
 * Overwrites an existing file. Only IOException maps to false; other exceptions propagate.
 */
private fun File.write(content: ByteArray): Boolean = try {
    writeBytes(content)
    true
} catch (failure: IOException) {
    false
}
