/*
 * Asks the artifact services to forget protected files for the model's peer within the given
 * account scope.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.feature.telegramchat.media.forgetProtected

internal suspend fun forgetChatFiles(artifacts: ArtifactServices, accountScope: String, model: TelegramChatModel) {
    artifacts.forgetProtected(accountScope, model.peer)
}
