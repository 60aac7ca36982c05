package life.lifeos.feature.roomlist.list

import life.lifeos.core.sync.RoomFilters

/**
 * The filters of one filter sheet together with whether the list includes agents.
 */
class FilterView(val filters: RoomFilters, val listsAgents: Boolean)
