package com.taltevex.app

import java.io.File

/** Loads the bundled Visual C++ runtime DLLs that exist in [libraryDir]. */
fun loadNativeLibraries(
    libraryDir: File,
    loadLibrary: (String) -> Unit = System::load,
) {
    // The list order is the load order, and files missing from libraryDir are skipped without
    // failing.
    listOf(
        "vcruntime140.dll",
        "vcruntime140_1.dll",
        "msvcp140.dll",
        "msvcp140_1.dll",
        "msvcp140_2.dll",
        "msvcp140_atomic_wait.dll",
        "msvcp140_codecvt_ids.dll",
        "concrt140.dll",
        "vcomp140.dll",
    ).map { File(libraryDir, it) }
        .filter { it.isFile }
        .forEach { loadLibrary(it.absolutePath) }
}
