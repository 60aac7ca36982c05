package life.lifeos.core.featurekit.device

/** One message as it is handed to the player. */
data class SpokenMessage(
    val roomId: String,
    val messageId: String,
    val text: String,
    val language: String,
)
