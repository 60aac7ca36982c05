package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * [Chip] 변형별 표현 — 변형 [ChipKind] + 선택 상태 두 입력에 따른 높이·색·글꼴을 한 곳에서 정한다.
 *
 * 값의 출처는 둘 뿐이다: [Palette] = 색, [Metrics] = 크기.
 */
@Immutable
internal data class ChipLook private constructor(
    val height: Dp,
    val fill: Color,
    val ink: Color,
    val style: TextStyle,
    /** null = 테두리 없음 */
    val border: Color? = null,
    /** 체크 상태 — Filter+선택에서만 true */
    val checked: Boolean = false,
    /** 레이어 색 — 지정하지 않으면 [ink] 를 그대로 쓴다 */
    val layer: Color = ink,
) {
    companion object {

        /** 변형 [kind] + 선택 상태 [selected] → 표현 */
        @Composable
        @ReadOnlyComposable
        fun of(kind: ChipKind, selected: Boolean): ChipLook = when (kind) {
            // Plain never has a border or a check mark. When unselected, its layer uses full ink
            // while the label stays secondary.
            ChipKind.Plain -> ChipLook(
                height = Metrics.chipPlainHeight,
                fill = if (selected) Palette.accent else Palette.surfaceSunken,
                ink = if (selected) Palette.onAccent else Palette.inkSecondary,
                style = TextStyle.LabelL,
                layer = if (selected) Palette.onAccent else Palette.ink,
            )
            // Both Filter branches share height and style, so toggling selection changes only
            // colours, border and the check mark.
            ChipKind.Filter -> if (selected) {
                // Selected Filter has no border and its layer falls back to ink.
                ChipLook(
                    height = Metrics.chipFilterHeight,
                    fill = Palette.surfaceTooltip,
                    ink = Palette.inkInverse,
                    style = TextStyle.BodyS,
                    checked = true,
                )
            } else {
                // Unselected Filter is the only look with a border.
                ChipLook(
                    height = Metrics.chipFilterHeight,
                    fill = Palette.surface,
                    ink = Palette.ink,
                    style = TextStyle.BodyS,
                    border = Palette.borderSubtle,
                )
            }
        }
    }
}
