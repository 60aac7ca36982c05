package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp

/**
 * Chat-specific layout metrics.
 *
 * Values are composed from the shared base [Spacing] / [Metrics] tokens and
 * named for intent (bubble gap, meta gap, …), never by a specific dp.
 */
object ChatMetrics {

    // ── Message list spacing ──────────────────────────────────────────────────

    /** Gap between consecutive bubbles in the message list. */
    val bubbleGap: Dp = Spacing.n6

    /** Padding around a voice bubble. */
    val voicePadding: Dp = Spacing.step3

    /** Gap between a bubble and its meta line. */
    val metaGap: Dp = Spacing.step1

    /** Gap used by the action bar. */
    val actionBarGap: Dp = Spacing.n6

    // ── Reactions ─────────────────────────────────────────────────────────────

    /** Reactions row height. */
    val reactionHeight: Dp = Metrics.badgeHeight + Spacing.step2

    /** Horizontal padding inside a pill. */
    val pillPaddingX: Dp = Spacing.step3

    /** Vertical padding inside a pill. */
    val pillPaddingY: Dp = Spacing.step1

    // ── File / media plates ───────────────────────────────────────────────────

    /** Width of a plate's accent bar. */
    val plateBar: Dp = Spacing.section

    /** Height of one queue row. */
    val queueItemHeight: Dp = Metrics.iconButtonSizeSm

    /** Gap between the accent bar and the plate's text block. */
    val plateTextGap: Dp = Spacing.section

    /** Minimum height of a plate. */
    val plateMinHeight: Dp = Metrics.avatarLg + Spacing.step2 * 2

    /** Width of the vertical bar in a quoted-reply block. */
    val quoteBar: Dp = Spacing.section + Spacing.hair

    /** Gap between the quoted-reply bar and its text. */
    val quoteTextGap: Dp = Spacing.xs4

    // ── Audio / video players ─────────────────────────────────────────────────

    /** Play / pause button size. */
    val playButton: Dp = Metrics.avatarMd

    /** Playback progress bar size. */
    val progress: Dp = Spacing.section

    // ── Header ────────────────────────────────────────────────────────────────

    /** Size of the header fade. */
    val headerFade: Dp = Spacing.step4

    // ── Emoji picker ──────────────────────────────────────────────────────────

    /** Emoji picker category tab slot. */
    val emojiTab: Dp = Metrics.iconButtonSizeSm

    /** Emoji picker grid cell. */
    val emojiCell: Dp = Metrics.iconButtonSizeSm

    /** Emoji picker grid total height (6 rows of cells). */
    val emojiGridHeight: Dp = emojiCell * 6
}
