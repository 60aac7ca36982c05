package life.lifeos.feature.roomdetails.screens

/** Actions offered for a room member. */
enum class MemberAction { Open, ChangeRole, Remove }
