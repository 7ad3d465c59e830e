/*
 * Private test() creates a View with a null context and routes its clicks to Test.haha.
 */
@file:JvmName("TestKt")

package com.dorsazo.net

import android.view.View

private fun test() {
    val v = View(null)
    val t = Test()
    v.setOnClickListener { t.haha(it)}
}
