/*
 * Holds three mutable integer fields, each starting at zero.
 */
package com.taltevex.app.ui.edit

class Indices {
    var first = 0
    var second = 0
    var third = 0
}
