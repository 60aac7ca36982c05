package life.lifeos.core.featurekit.telegram

/** One line of a member's menu. */
enum class TelegramMemberMenu {
    /**
     * Declaration order does not set the menu order; menu() lists entries itself.
     */
    Promote,
    EditAdmin,
    DismissAdmin,
    Restrict,
    EditRestriction,
    Kick,
    Ban,
    Unban,
}
