/*
 * Orders projects largest first by comparing b's size before a's.
 */
package com.taltevex.app.data

internal class ProjectKeyComparator(private val projects: LocalProjects) : Comparator<LocalProject> {
    override fun compare(a: LocalProject, b: LocalProject): Int =
        compareValues(projects.sizeOf(b), projects.sizeOf(a))
}
