package life.lifeos.feature.roomdetails.screens

/** A prompt editor's tracked save action plus its button label and test tag. */
internal class PromptSave(val title: String, val testId: String, val onSave: () -> Unit)
