package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.SpreadsheetBook
import life.lifeos.core.artifacts.SpreadsheetUnreadable

/** A workbook being read: still loading, ready, or failed. */
internal sealed interface BookLoad {
    data object Loading : BookLoad
    /**
     * Plain classes, not data classes: equality is by identity, not by content.
     */
    class Ready(val book: SpreadsheetBook) : BookLoad
    class Failed(val failure: SpreadsheetUnreadable) : BookLoad
}
