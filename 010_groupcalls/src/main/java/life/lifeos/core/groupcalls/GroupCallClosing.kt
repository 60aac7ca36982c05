/*
 * Reasons a group call closes, each paired with a raw string.
 */
package life.lifeos.core.groupcalls

enum class GroupCallClosing(val raw: String) {
    Replaced("replaced"),
    Removed("removed"),
    Ended("ended"),
    LeftGroup("left_group"),
    LeaseLost("lease_lost"),
}
