package life.lifeos.core.telegram

/** The side channels a listing keeps in step, handed down together: write-back,
 *  the account-list hooks and acting on a changed primary. */
internal class AccountsFollow(
    val writes: TelegramWrites,
    val disk: AccountsDisk,
    val primaryChanged: suspend () -> Unit,
)
