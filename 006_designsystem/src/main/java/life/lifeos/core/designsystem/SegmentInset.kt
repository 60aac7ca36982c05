/*
 * Holds one mutable integer, side, which starts at zero until callers update it.
 */
package life.lifeos.core.designsystem

internal class SegmentInset {
    var side: Int = 0
}
