/*
 * Declares the suspending calls the Telegram settings make: toggling push and agent access,
 * checking whether AI is allowed, and refreshing.
 */
package life.lifeos.feature.telegram.settings

import life.lifeos.core.telegram.TelegramWrite

/**
 * The ports the Telegram settings use.
 */
public interface SettingsPorts {
    public suspend fun setPush(enabled: Boolean): TelegramWrite<*>

    public suspend fun setAgentAccess(enabled: Boolean): TelegramWrite<*>

    public suspend fun allowsAi(): Boolean

    public suspend fun refresh()
}
