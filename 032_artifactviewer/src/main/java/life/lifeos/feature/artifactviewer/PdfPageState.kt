/*
 * Models one PDF page's load: still loading, ready with aspect and bitmap, or failed.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.ui.graphics.ImageBitmap

public sealed interface PdfPageState {
    public data object Loading : PdfPageState
    public class Ready(public val aspect: Double, public val image: ImageBitmap) : PdfPageState
    public data object Failed : PdfPageState
}
