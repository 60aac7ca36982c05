package life.lifeos.feature.conversation.message

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import life.lifeos.core.featurekit.AnswerFaces

/**
 * Whether an answer is shown as its text (`true`), kept in [AnswerFaces] under the message id.
 * It is an ordinary [MutableState]: the value is seeded from [AnswerFaces], and every
 * assignment is written back to it.
 */
internal class StoredAnswerFace(
    private val messageId: String,
    private val faces: AnswerFaces,
) : MutableState<Boolean> {
    /**
     * Seeded once at construction, so later changes made directly to AnswerFaces are not picked up
     * here.
     */
    private val shown = mutableStateOf(faces.shownAsText(messageId))

    override var value: Boolean
        get() = shown.value
        set(value) {
            // Compose state is updated first, then the store, so readers recompose and the choice
            // persists.
            shown.value = value
            faces.show(messageId, value)
        }

    override fun component1() = value
    override fun component2(): (Boolean) -> Unit = { value = it }
}
