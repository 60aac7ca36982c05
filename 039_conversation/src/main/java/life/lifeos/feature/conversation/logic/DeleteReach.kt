package life.lifeos.feature.conversation.logic

/**
 * How far a deletion reaches, and therefore what the user is asked.
 */
enum class DeleteReach {
    OnlyForMe,
    ForEveryoneOffered,
    ForEveryoneByDefault,
}
