package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.TextTable

/** The table body's own load state. */
internal sealed interface TableLoad {
    data object Loading : TableLoad
    /**
     * Ready and Failed are plain classes, so equality is by instance.
     */
    class Ready(val table: TextTable) : TableLoad
    class Failed(val reason: String) : TableLoad
}
