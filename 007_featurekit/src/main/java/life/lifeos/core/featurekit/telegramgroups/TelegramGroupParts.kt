/*
 * Gathers the Telegram group, intent ledger, messenger, logger and AI consent dependencies into
 * one holder, filled from AppServices by the companion's factory.
 */
package life.lifeos.core.featurekit.telegramgroups

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.telegram.TelegramGroups

/**
 * Only holds references and adds no behavior, so each caller reads its dependency straight from
 * the matching field.
 */
class TelegramGroupParts(
    val groups: TelegramGroups,
    val intents: IntentLedger,
    val messenger: MessengerApi,
    val logger: Logger,
    val aiConsent: AiConsentGate,
) {
    /**
     * The factory takes groups from the nested telegram service and every other field directly
     * from AppServices.
     */
    companion object {
        /**
         * The logger is a child tagged "telegram-groups".
         */
        fun of(services: AppServices) = TelegramGroupParts(
            groups = services.telegram.groups,
            intents = services.intents,
            messenger = services.messenger,
            logger = services.logger.child("telegram-groups"),
            aiConsent = services.aiConsent,
        )
    }
}
