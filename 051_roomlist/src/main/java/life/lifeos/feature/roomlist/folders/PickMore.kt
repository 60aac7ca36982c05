package life.lifeos.feature.roomlist.folders

/**
 * Loads another page into the pick set; [loading] while that page is in flight.
 */
class PickMore(val loading: Boolean, val load: () -> Unit)
