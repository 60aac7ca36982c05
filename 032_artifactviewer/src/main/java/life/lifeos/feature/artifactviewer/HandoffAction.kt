package life.lifeos.feature.artifactviewer

/** How a file is handed to another app: opened there, or downloaded to it. */
internal enum class HandoffAction { Open, Download }
