package life.lifeos.feature.settings.application

import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.contracts.UpdateAccountSettings
import life.lifeos.core.featurekit.AccountTimeZone
import life.lifeos.feature.settings.api.AccountApi

/**
 * The account's own timezone, as this surface edits it.
 *
 * Each reply's `timezone` is adopted by the shared [AccountTimeZone], unconditionally.
 */
class TimezoneAccount(
    private val api: AccountApi,
    private val screenZone: AccountTimeZone,
) {
    suspend fun settings(): AccountSettings = api.settings().also { screenZone.adopt(it.timezone) }

    /**
     * The zone is adopted from the reply, not the request, so the shared zone follows what the
     * server returns.
     */
    suspend fun update(change: UpdateAccountSettings): AccountSettings = api.updateSettings(change).also { screenZone.adopt(it.timezone) }
}
