/*
 * Declares Test, whose haha accepts a View and does nothing.
 */
package com.dorsazo.net

import android.view.View

class Test {
    fun haha(v: View) {

    }
}
