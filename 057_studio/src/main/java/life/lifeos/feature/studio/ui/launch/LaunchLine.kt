/*
 * Turns a JobView into one display string. Kind, activity and queue texts are resolved first, and
 * then the outcome picks the template. Stored and Stopped ignore activity and queue, while Active
 * combines whichever of the two are present.
 */
package life.lifeos.feature.studio.ui.launch

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.JobView
import life.lifeos.feature.studio.ui.text

/** One line describing a job: its kind, plus activity, queue position or stop reason when known. */
@Composable
fun launchLine(view: JobView): String {
    val kind = text(view.kind)
    val activity = view.activity?.let { text(it) }
    // The count first becomes its own queue text, which is then nested whole into the line
    // template.
    val queue = view.queuedAhead?.let { StringKeys.studioJobQueue.text(mapOf("count" to it)) }
    return when (view.outcome) {
        JobView.Outcome.Stored -> StringKeys.nativeStudioJobLineStored.text(mapOf("kind" to kind))
        // The reason, when there is one, replaces the kind.
        JobView.Outcome.Stopped -> view.reason?.let { text(it) } ?: kind
        JobView.Outcome.Active -> when {
            // Templates are tried from most parts to fewest. With neither activity nor queue
            // present, only the kind is shown.
            activity != null && queue != null ->
                StringKeys.nativeStudioJobLineActivityQueue.text(mapOf("kind" to kind, "activity" to activity, "queue" to queue))
            activity != null ->
                StringKeys.nativeStudioJobLineActivity.text(mapOf("kind" to kind, "activity" to activity))
            queue != null ->
                StringKeys.nativeStudioJobLineQueue.text(mapOf("kind" to kind, "queue" to queue))
            else -> kind
        }
    }
}
