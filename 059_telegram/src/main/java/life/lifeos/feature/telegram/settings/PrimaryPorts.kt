package life.lifeos.feature.telegram.settings

import life.lifeos.core.contracts.TelegramAccountList
import life.lifeos.core.telegram.TelegramWrite

/**
 * The port for choosing the primary account, returning the account list or a refusal.
 */
public interface PrimaryPorts {
    /**
     * Further choices are ignored by the model until this returns.
     */
    public suspend fun choose(accountId: String): TelegramWrite<TelegramAccountList>
}
