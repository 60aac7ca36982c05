package life.lifeos.core.featurekit.composer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.featurekit.files.IncomingContent

/**
 * Desktop shows the composer field unchanged; [onImages] is never called here.
 */
@Composable
fun ImagePasteTarget(
    onImages: (List<IncomingContent>) -> Unit,
    field: @Composable (Modifier) -> Unit,
) {
    // Passing a bare Modifier leaves the field's own paste behaviour untouched.
    field(Modifier)
}
