/*
 * Finds libntgcalls in a directory and binds it through JNA, turning each Kotlin method name into
 * an ntg_ snake_case symbol. load first checks the size_t width, then that the file exists, then
 * links the library. Each failure becomes an NtgFailure with code 0 and the reason MISSING or
 * UNLOADABLE. On success the binding is wrapped in NativeNtgLibrary.
 */
package life.lifeos.core.telegramcallsmedia.ntg

import com.sun.jna.FunctionMapper
import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Platform
import life.lifeos.core.observability.Logger
import java.nio.file.Files
import java.nio.file.Path

/**
 * Поиск и загрузка `libntgcalls`.
 */
object NtgLibraries {
    const val MISSING = "ntgcalls_library_missing"
    const val UNLOADABLE = "ntgcalls_library_unloadable"

    /**
     * Системное свойство с путём, откуда грузить нативку.
     */
    const val DIRECTORY_PROPERTY = "lifeos.ntgcalls.dir"

    /**
     * mapLibraryName gives the platform's file name, for example libntgcalls.so on Linux,
     * ntgcalls.dll on Windows and libntgcalls.dylib on macOS.
     */
    fun fileIn(directory: Path): Path = directory.resolve(System.mapLibraryName("ntgcalls"))

    fun present(directory: Path): Boolean = Files.isRegularFile(fileIn(directory))

    /** Ищет и грузит; при неудаче бросает [NtgFailure]. */
    fun load(
        directory: Path,
        logger: Logger,
    ): NtgLibrary {
        // При size_t != 8 C-структуры (DhConfig и пр.) разойдутся с Long-полями —
        // ловим это заранее и громко.
        if (Native.SIZE_T_SIZE != 8) {
            throw NtgFailure(
                0,
                UNLOADABLE,
                "size_t ${Native.SIZE_T_SIZE} байт",
            )
        }
        val path = fileIn(directory)
        // A directory or an absent path is reported as MISSING, with the path as detail, before
        // JNA tries to link.
        if (!Files.isRegularFile(path)) throw NtgFailure(0, MISSING, path.toString())

        val native =
            try {
                Native.load(path.toString(), NtgNative::class.java, options())
            } catch (error: UnsatisfiedLinkError) {
                // Only link errors are mapped here. The error's message becomes the detail and the
                // error becomes the cause.
                throw NtgFailure(0, UNLOADABLE, error.message, error)
            }
        return NativeNtgLibrary(native, logger)
    }

    /**
     * Windows gets only the name mapper. Other platforms also pass dlopen flags, and macOS adds
     * its RTLD_LOCAL bit to RTLD_LAZY.
     */
    private fun options(): Map<String, Any?> =
        when {
            Platform.isWindows() -> mapOf(Library.OPTION_FUNCTION_MAPPER to names)
            // RTLD_LAZY|RTLD_LOCAL: лишние символы не должны всплыть.
            Platform.isMac() -> mapOf(Library.OPTION_FUNCTION_MAPPER to names, Library.OPTION_OPEN_FLAGS to (MAC_RTLD_LOCAL or RTLD_LAZY))
            else -> mapOf(Library.OPTION_FUNCTION_MAPPER to names, Library.OPTION_OPEN_FLAGS to RTLD_LAZY)
        }

    /** `fun createP2pCall` → `ntg_create_p2p_call`. */
    private val names =
        FunctionMapper { _, method ->
            "ntg_" + method.name.replace(Regex("[A-Z]")) { "_${it.value.lowercase()}" }
        }

    /**
     * With lazy binding, symbols are resolved on their first call rather than at load time.
     */
    private const val RTLD_LAZY = 0x0001
    private const val MAC_RTLD_LOCAL = 0x0004
}
