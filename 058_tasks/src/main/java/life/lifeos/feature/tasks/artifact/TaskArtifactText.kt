package life.lifeos.feature.tasks.artifact

import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.board.boardKey

/**
 * Text for the task slot's card, reusing the board's per-status copy for the status line.
 */
object TaskArtifactText {
    /**
     * The card's title line: the task's title, captioned with its room name when it has one,
     * otherwise with the panel title.
     */
    fun headline(face: TaskArtifactFace, localizer: Localizer): ArtifactHeadline {
        val room = face.roomTitle
        val caption = if (room != null) {
            // The localized room caption, or the base panel title if none is available.
            localizer.text(StringKeys.nativeArtifactsTaskCaption, mapOf("room" to room))
                ?: localizer.text(StringKeys.conversationTaskPanelTitle)
        } else {
            localizer.text(StringKeys.conversationTaskPanelTitle)
        }
        return ArtifactHeadline(
            mark = IconName.LIST_CHECKS,
            title = face.title,
            caption = caption,
        )
    }

    /**
     * The status line: "status · done/total". Nothing is printed when the status word's copy
     * is missing, and the step count only when there are steps.
     */
    fun statusLine(face: TaskArtifactFace, localizer: Localizer): String? {
        // A null status and missing copy for it both end here, so the line is dropped even when
        // there are steps.
        val word = face.status
            ?.let { localizer.text(it.boardKey) }
            ?: return null
        // With no steps, only the word is shown, never "0 of 0".
        if (face.steps.isEmpty()) return word
        // For example, 2 of 5 steps done passes done=2 and total=5.
        val progress = localizer.text(
            StringKeys.nativeExecutionStepsCount,
            mapOf("done" to face.done, "total" to face.steps.size),
        )
        return ArtifactCaption.pair(word, progress, localizer)
    }
}
