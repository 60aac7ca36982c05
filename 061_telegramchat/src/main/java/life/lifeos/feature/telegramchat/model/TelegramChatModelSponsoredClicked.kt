package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramSponsoredMessage

/** Reports a click on a sponsored post of this chat through the account's dialogs. */
internal suspend fun TelegramChatModel.sponsoredClicked(ad: TelegramSponsoredMessage) {
    // Only this chat's peer and the ad's id are reported.
    account.dialogs.sponsoredClicked(
        peer,
        ad.id,
    )
}
