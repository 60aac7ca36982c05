package life.lifeos.feature.telegram.account

import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.feature.telegram.settings.accountName

/** The name an account's own settings block is headed with: its "Name (@username)", else its id. */
internal fun accountLabel(account: TelegramAccountSummary): String = accountName(account.account) ?: account.accountId
