/*
 * Holds a SongSummary list with a hasMore flag; as a plain class it has no data-class equality or
 * copy.
 */
package com.taltevex.app.data

import com.taltevex.app.model.SongSummary

class SongListResult(val songs: List<SongSummary>, val hasMore: Boolean)
