/*
 * Casts a numeric index to Int and transforms the list item there.
 */
package com.taltevex.app.ui.sing

class ListItemMapper(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = transform(items[(index as Number).toInt()])
}
