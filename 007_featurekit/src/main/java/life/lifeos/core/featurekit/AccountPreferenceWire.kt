/*
 * Converts between the server's account preferences and the app's AccountChoices, and builds the
 * update request that sends choices back at a given revision. Notification settings are copied
 * field by field between the account and push types, passing through forAccount() in both
 * directions.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.contracts.AccountLocale
import life.lifeos.core.contracts.AccountNotificationCategories
import life.lifeos.core.contracts.AccountNotificationPreferences
import life.lifeos.core.contracts.AccountPreferences
import life.lifeos.core.contracts.PushCategoryPreferences
import life.lifeos.core.contracts.UpdateAccountPreferences
import life.lifeos.core.push.PushPreferences

/** Maps the server's account preferences to the app's choices and back. */
object AccountPreferenceWire {
    /**
     * A missing locale or notification block on the server stays null in the choices, not a
     * default.
     */
    fun choices(view: AccountPreferences): AccountChoices = AccountChoices(
        locale = view.locale?.raw,
        notifications = view.notifications?.let(::device),
    )

    fun update(change: AccountChoices, revision: String, fillOnly: Boolean) = UpdateAccountPreferences(
        expectedRevision = revision,
        fillOnly = if (fillOnly) true else null,
        locale = change.locale?.let(AccountLocale::of),
        notifications = change.notifications?.let(::account),
    )

    private fun device(account: AccountNotificationPreferences) =
        PushPreferences(
            sound = account.sound,
            quietFrom = account.quietFrom,
            quietTo = account.quietTo,
            categories = account.categories.let {
                PushCategoryPreferences(direct = it.direct, groups = it.groups, mentions = it.mentions, tasks = it.tasks)
            },
        ).forAccount()

    private fun account(device: PushPreferences): AccountNotificationPreferences {
        // Normalising before copying means the values written match what device() yields when they
        // are read back.
        val normal = device.forAccount()
        return AccountNotificationPreferences(
            quietFrom = normal.quietFrom,
            quietTo = normal.quietTo,
            sound = normal.sound,
            categories = normal.categories.let {
                AccountNotificationCategories(direct = it.direct, groups = it.groups, mentions = it.mentions, tasks = it.tasks)
            },
        )
    }
}
