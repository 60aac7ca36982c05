package life.lifeos.core.designsystem

import androidx.compose.ui.platform.ClipEntry
import java.awt.datatransfer.StringSelection

/**
 * Wrap a plain string in a single-flavor [ClipEntry] backed by an AWT [StringSelection].
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
fun plainTextClipEntry(text: String): ClipEntry = ClipEntry(StringSelection(text))
