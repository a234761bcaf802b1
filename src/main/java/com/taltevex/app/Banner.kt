/*
 * Holds a banner's text, optional action, sticky flag and tag.
 */
package com.taltevex.app

class Banner(private val text: String, private val action: String?, private val sticky: Boolean, private val tag: Tag)
