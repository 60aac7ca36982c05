/*
 * Screen snapshot: the invite book's load status plus whether a command runs.
 */
package life.lifeos.feature.telegramadmin.model

data class InvitesState(
    val book: Loaded<InviteBook> = Loaded.Loading,
    val busy: Boolean = false,
)
