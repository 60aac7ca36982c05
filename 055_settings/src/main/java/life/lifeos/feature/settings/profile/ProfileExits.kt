package life.lifeos.feature.settings.profile

import life.lifeos.core.navigation.Route

/** Navigation/session exits from the Profile hub. */
class ProfileExits(
    val navigate: (Route) -> Unit,
    val signOut: () -> Unit,
)
