/*
 * Supplies the icon for the current execution activity through one stateless lookup, with no
 * stored state.
 */
package life.lifeos.feature.conversation.activity

import life.lifeos.core.contracts.ExecutionActivity
import life.lifeos.core.designsystem.icons.IconName

/** Maps an execution activity to its glyph; any other activity, or none, gets BRAIN. */
internal object ActivityGlyphs {
    fun icon(activity: ExecutionActivity?): IconName {
        return when (activity) {
            ExecutionActivity.Searching -> IconName.SEARCH
            ExecutionActivity.Reading -> IconName.BOOK
            ExecutionActivity.Writing -> IconName.FILE_TEXT
            ExecutionActivity.GeneratingImage -> IconName.IMAGE
            ExecutionActivity.GeneratingVideo -> IconName.FILE_VIDEO
            // Because the when has an else branch, the compiler never flags newly added activity
            // kinds; they silently get the default glyph.
            ExecutionActivity.UsingTool -> IconName.BOLT
            else -> IconName.BRAIN
        }
    }
}
