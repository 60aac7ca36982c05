package life.lifeos.feature.telegram.settings

import life.lifeos.core.contracts.TelegramAccountSummary

/** The actions the accounts page offers. */
class PrimaryActions(
    val choose: (String) -> Unit,
    val retry: () -> Unit,
    val disconnect: (TelegramAccountSummary) -> Unit = {},
)
