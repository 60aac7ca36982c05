package life.lifeos.feature.telegramadmin.model

/** All the ports a group's screens use, in one interface. */
interface GroupPorts : ProfilePorts, PhotoPorts, MemberPorts, AddPorts, InvitePorts
