package life.lifeos.feature.roomlist.list

internal enum class RegisterEmpty {
    Filtered,
    Folder,
    All,
}
