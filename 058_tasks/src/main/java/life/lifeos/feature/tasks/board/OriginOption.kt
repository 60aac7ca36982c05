package life.lifeos.feature.tasks.board

import life.lifeos.core.contracts.ExecutionBoardRoomKind
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/** One selectable origin: a room kind with its title and icon. */
internal class OriginOption(
    val kind: ExecutionBoardRoomKind,
    val title: StringKey,
    val icon: IconName,
)
