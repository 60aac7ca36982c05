/*
 * Passes each new text value straight to the composer model's updateText.
 */
package life.lifeos.feature.conversation.composer

private class TextUpdateReference(
    private val model: ComposerModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        model.updateText(value)
    }
}
