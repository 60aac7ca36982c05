package life.lifeos.feature.telegramadmin.view

// Actions on an invite link; share is null when sharing isn't available.
class InviteActions(
    val copy: (link: String) -> Unit,
    val share: ((link: String) -> Unit)?,
    val revoke: (linkId: String) -> Unit,
)
