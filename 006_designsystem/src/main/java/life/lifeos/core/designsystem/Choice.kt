package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/**
 * 선택 필드의 표시·식별 데이터.
 *
 * @param spoken 읽어줄 이름. 기본값은 [label]
 * @param lines 줄 수 범위. 기본값은 1..1
 */
public data class Choice(
    val label: String,
    val value: String,
    val placeholder: String,
    val testId: String,
    val error: String? = null,
    val hint: String? = null,
    val icon: IconName? = null,
    val enabled: Boolean = true,
    val spoken: String = label,
    val lines: IntRange = 1..1,
)
