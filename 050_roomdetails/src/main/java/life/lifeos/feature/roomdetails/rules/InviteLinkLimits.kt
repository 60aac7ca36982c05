/*
 * Default and selectable use caps for new invite links; the default 5 is one of the choices.
 */
package life.lifeos.feature.roomdetails.rules

object InviteLinkLimits {
    const val default = 5
    val choices = listOf(1, 5, 10, 50).filter { it <= 50 }.distinct()
}
