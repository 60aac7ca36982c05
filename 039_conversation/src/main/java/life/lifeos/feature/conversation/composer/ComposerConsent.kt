package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.featurekit.consent.AiAddress

// Whether a send may go out given the user's AI consent; consent is only asked for when the
// message reaches an AI (`AiAddress`).
internal suspend fun ComposerModel.consented(addressedToAgent: Boolean): Boolean =
    if (!AiAddress.reaches(surroundings().room, addressedToAgent)) {
        // Nothing reaches an AI, so no consent is asked.
        true
    } else {
        services.aiConsent.ensure()
    }

/**
 * Derives the agent flag from the request's invoke id or reply target.
 */
internal suspend fun ComposerModel.consented(request: SendRoomMessage): Boolean =
    consented(addressedToAgent(request))
