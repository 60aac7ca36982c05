/*
 * Names the two surfaces media can be opened on: viewer or file.
 */
package life.lifeos.feature.telegramchat.logic

enum class MediaSurface { Viewer, File }
