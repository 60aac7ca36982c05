package life.lifeos.feature.callscreen

/** Ways out of the call screen: choosing devices, where available, and opening the chat. */
internal class CallExits(val chooseDevices: (() -> Unit)?, val openChat: () -> Unit)
