/*
 * Pairs a path string with flags for file type and existence.
 */
package com.taltevex.app.data

data class ProjectLocation(val path: String, val isFile: Boolean, val exists: Boolean) {
    companion object {
        @JvmField
        var counter: Int = 0
    }
}
