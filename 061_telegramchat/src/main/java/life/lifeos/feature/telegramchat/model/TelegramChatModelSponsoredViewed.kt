package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramSponsoredMessage

/** Reports a sponsored post of this chat as viewed through the account's dialogs. */
internal suspend fun TelegramChatModel.sponsoredViewed(ad: TelegramSponsoredMessage) {
    // Like a click, this sends only the chat's peer and the ad's id.
    account.dialogs.sponsoredViewed(
        peer,
        ad.id,
    )
}
