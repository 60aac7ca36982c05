package life.lifeos.feature.conversation.model

/** Key identifying the UI state of an input request. */
data class InputUiKey(
    val executionId: String,
    val requestId: String,
    val status: String,
    val language: String,
)
