/*
 * Holds fixed Dp sizes in one stateless object, so layouts share widths, heights, drag distances
 * and window limits instead of repeating literals.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.unit.dp

/**
 * Named fixed layout sizes and surface-specific thresholds.
 */
object LayoutMetrics {
    /**
     * Slightly wider than contentMaxWidth, 768 against 760, so the two are not interchangeable.
     */
    val conversationColumnMaxWidth = 768.dp
    val contentMaxWidth = 760.dp
    val chatSenderAvatar = 32.dp
    val documentPreviewMaxHeight = 240.dp
    val siteFrameWidth = 1280.dp
    val siteFrameHeight = 800.dp

    val drawerWidth = 280.dp
    val folderRailWidth = 72.dp
    val chatListPaneWidth = 352.dp
    /**
     * Narrower variant of chatListPaneWidth, 320 against 352.
     */
    val chatListPaneWidthMedium = 320.dp
    val artifactPanelWidth = 480.dp
    val artifactPanelWidthExtraWide = 560.dp
    val sidePanelWidth = 400.dp

    /**
     * The minimum window is 800 by 600, and the default of 1200 by 800 is larger on both axes.
     */
    val windowMinWidth = 800.dp
    val windowMinHeight = 600.dp
    val windowDefaultWidth = 1200.dp
    val windowDefaultHeight = 800.dp
    /**
     * Kept ordered as min 320, ideal 360, max 420, so changing one value can break that order.
     */
    val sidebarMinWidth = 320.dp
    val sidebarIdealWidth = 360.dp
    val sidebarMaxWidth = 420.dp

    val formMaxWidth = 480.dp
    val welcomeFormMaxWidth = 400.dp
    val authShowcaseWidth = 380.dp
    val authFormPaneWidth = 600.dp
    val authCardMaxWidth = 544.dp
    /**
     * Equals windowDefaultWidth, 1200.
     */
    val authSplitMinWidth = 1200.dp
    val boardColumnWidth = 280.dp
    val bootColumnWidth = 448.dp
    val sectionColumnWidth = 540.dp

    val messageMenuWidth = 250.dp
    val composerSuggestionsHeight = 240.dp

    // Conversation history scroll distances.
    val historyRevealDistance = 200.dp
    /**
     * Smaller than historyRevealDistance, 80 against 200.
     */
    val historyFollowDistance = 80.dp

    val swipeReplyDistance = 56.dp
    /**
     * Larger than voiceLockDistance, 96 against 64.
     */
    val voiceCancelDistance = 96.dp
    val voiceLockDistance = 64.dp

    // Empty-state badge and icon sizes.
    val emptyStateBadge = 72.dp
    val emptyStateIcon = 32.dp

    // Media viewer play button size and max height.
    val mediaPlaySize = 52.dp
    val mediaMaxHeight = 420.dp

    // Audio bubble waveform bar width.
    val audioBarWidth = 3.dp

    // Voice-message recorder waveform envelope height.
    val voiceWaveHeight = 28.dp

    /**
     * xs2 (40) and xs3 (36) continue below xs (44) and shrink as the suffix grows.
     */
    val xs2 = 40.dp
    val xs3 = 36.dp
    val statusMarkSize = 16.dp

    /**
     * xl2 through xl10 rise from 72 to 320 as the suffix grows.
     */
    val xl2 = 72.dp

    val xl3 = 80.dp

    val safeAreaBottom = 34.dp

    val xl4 = 88.dp
    val xl5 = 96.dp
    val typingDotSize = 6.dp
    val xl6 = 104.dp

    val xl7 = 120.dp

    val xl8 = 128.dp
    val skeletonLineLong = 220.dp
    val skeletonLineShort = 166.dp
    val xl9 = 160.dp
    val skeletonLineHeight = 14.dp

    val sectionY = 80.dp

    val audioWaveHeight = 32.dp

    val xl10 = 320.dp
    val voiceBarWidth = 2.dp

    /**
     * Ascending scale of 44, 48, 52, 56 and 64, placed between xs3 and xl2.
     */
    val xs = 44.dp
    val sm = 48.dp
    val md = 52.dp
    val lg = 56.dp
    val xl = 64.dp
}
