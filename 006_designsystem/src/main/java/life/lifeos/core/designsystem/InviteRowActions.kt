/*
 * Pairs decline and accept actions with sending and enabled flags, which default to false and
 * true.
 */
package life.lifeos.core.designsystem

class InviteRowActions(
    val decline: ChatAction,
    val accept: ChatAction,
    val sending: Boolean = false,
    val enabled: Boolean = true,
)
