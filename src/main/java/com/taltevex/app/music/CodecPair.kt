/*
 * Holds an encoder name paired with a decoder name.
 */
package com.taltevex.app.music

class CodecPair(val encoder: String, val decoder: String)
