package life.lifeos.core.designsystem

import androidx.compose.ui.unit.Dp

/**
 * 툴팁·헬퍼 카드 등 크롬 요소가 쓰는 **로컬 치수** 묶음.
 */
internal object ChromeMetrics {
    // ── 툴팁 ──
    /** 위/아래 여백 */
    val tooltipPaddingY: Dp = Spacing.n6

    /** 시작 쪽 여백 */
    val tooltipPaddingStart: Dp = Spacing.n10

    /** 툴팁 안 요소 사이 간격 */
    val tooltipGap: Dp = Spacing.n10

    // ── 헬퍼 카드 ──
    /** 상단 여백 */
    val helperCardPaddingTop: Dp = Spacing.n14

    /** 요소 사이 간격 */
    val helperCardGap: Dp = Spacing.n6

    // ── 인포 힌트 ──
    /** 인포 아이콘 박스 크기 — [Metrics.iconSizeCompact] 를 쓴다 */
    val infoHintBox: Dp = Metrics.iconSizeCompact

    /** 헬퍼 카드 본문 최대 줄 수 */
    val helperCardTextLines: Int = 4
}
