package life.lifeos.core.designsystem

/**
 * 선택 항목의 표시 상태 묶음 — [pending]/[busy]/[own] 플래그와 선택적인 [badge] 라벨.
 */
internal class ChoiceLook(
    val pending: Boolean,
    val busy: Boolean,
    val own: Boolean = false,
    val badge: String? = null,
)
