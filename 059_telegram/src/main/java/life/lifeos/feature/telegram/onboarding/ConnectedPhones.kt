package life.lifeos.feature.telegram.onboarding

import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey
import life.lifeos.feature.telegram.connect.SheetConnected

/**
 * The phone number the connected account's Sheet was provisioned for, kept where we know it.
 *
 * The phone is captured from the connect result and read back only when that same account is
 * asked for again, so a Sheet connected as one account cannot surface as another.
 */
internal class ConnectedPhones(private val defaults: AccountDefaults) {
    private companion object {
        val KEY = AccountKey.session("telegram.connectedPhone")
    }

    fun remember(connected: SheetConnected) {
        // Stored as the pair [accountId, phone]; a missing account id is saved as empty, which
        // phoneOf never matches.
        defaults.set(listOf(connected.accountId.orEmpty(), connected.phone), KEY)
    }

    fun phoneOf(accountId: String?): String? {
        // Any stored value that is not exactly two entries reads as no phone.
        val pair = defaults.strings(KEY)?.takeIf { it.size == 2 } ?: return null
        return pair[1].takeIf { pair[0].isNotEmpty() && pair[0] == accountId }
    }
}
