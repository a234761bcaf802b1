/*
 * Builds a command that opens a directory, or reveals a file, in the OS file manager.
 */
package com.taltevex.app

import java.io.File

fun buildRevealCommand(os: String, target: File): List<String> =
    when {
        os.contains("mac", true) -> {
            // With -R, open selects the file in its folder.
            if (target.isDirectory) listOf("/usr/bin/open", target.absolutePath)
            else listOf("/usr/bin/open", "-R", target.absolutePath)
        }
        os.contains("win", true) -> {
            // /select, makes Explorer highlight the file.
            if (target.isDirectory) listOf("explorer.exe", target.absolutePath)
            else listOf("explorer.exe", "/select,", target.absolutePath)
        }
        else -> listOf("xdg-open", (if (target.isDirectory) target else target.parentFile).absolutePath)
    }
