/*
 * Translates between account-level choices and this device's locale and push settings. explicit
 * reads the device state into account form, and applyAccount or applyLocale writes account choices
 * back. Incoming notifications go through adoptNotifications, which keeps the device's calls
 * setting and skips adopting when the saved settings already match.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.push.PushChange
import life.lifeos.core.push.PushPreferences
import life.lifeos.core.push.PushRegistrar
import life.lifeos.core.strings.CatalogLocale

class AccountChoiceDevice(
    private val preferences: AppPreferences,
    private val push: PushRegistrar,
) {
    /**
     * Notifications stay null until the registrar reports its preferences saved, so unsaved
     * defaults are never offered as account choices.
     */
    fun explicit(): AccountChoices = AccountChoices(
        locale = preferences.storedLocale()?.rawValue,
        notifications = push.preferences.takeIf { push.preferencesSaved }?.forAccount(),
    )

    suspend fun applyAccount(choices: AccountChoices) {
        // Unlike applyLocale, a null or unmatched locale still reaches selectLocale here, as null.
        preferences.selectLocale(catalogLocaleOf(choices.locale))
        choices.notifications?.let { adoptNotifications(it) }
    }

    fun applyLocale(change: AccountChoices) {
        change.locale?.let { preferences.selectLocale(catalogLocaleOf(it)) }
    }

    suspend fun adoptOwnNotifications(next: PushPreferences) {
        push.adopt(next)
    }

    suspend fun changeNotifications(next: PushPreferences): PushChange = push.change(next)

    fun forgetNotifications() {
        push.forgetPreferences()
    }

    private suspend fun adoptNotifications(account: PushPreferences) {
        val current = push.preferences
        // Keep this device's calls setting, which the account form drops.
        val next = account.forAccount().copy(
            categories = account.forAccount().categories.copy(calls = current.categories.calls),
        )
        // Already in step with the account: nothing to adopt.
        if (push.preferencesSaved && next.sameForAccount(current)) return
        push.adopt(next)
    }

    /**
     * Yields null for a null raw value or one matching no entry.
     */
    private fun catalogLocaleOf(raw: String?): CatalogLocale? = CatalogLocale.entries.firstOrNull { it.rawValue == raw }
}
