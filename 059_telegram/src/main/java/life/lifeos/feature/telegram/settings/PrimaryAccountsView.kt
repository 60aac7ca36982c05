package life.lifeos.feature.telegram.settings

import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.telegram.TelegramAccounts

/**
 * The data the accounts page shows: the [accounts], the [choice] state, a [listFailure],
 * and how to draw each account's [avatar].
 */
public class PrimaryAccountsView(
    public val accounts: TelegramAccounts,
    public val choice: PrimaryChoice,
    public val listFailure: String?,
    public val avatar: (TelegramAccountSummary) -> AvatarContent,
)
