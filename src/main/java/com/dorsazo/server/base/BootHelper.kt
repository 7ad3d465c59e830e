/*
 * Keeps a per-package token in the shared clipboard, and reports whether this process found its
 * own token there or had to create one. On first use, the singleton's init reads the primary clip.
 * A clip labeled BOOT_MARK whose single item's intent carries a string extra keyed by App.pkg
 * yields that token and a false isProcessFirstBoot. Otherwise a fresh random token is written back
 * through saveBootInfo, which keeps other packages' string extras in the same clip, and
 * isProcessFirstBoot is true.
 */
package com.dorsazo.server.base

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import ashy.earl.common.app.App
import java.util.Random

class BootHelper private constructor() {
    companion object {
        /**
         * Created lazily, so the clipboard is read, and possibly rewritten, on the first get()
         * call only, once per process.
         */
        private val SELF: BootHelper by lazy { BootHelper() }

        @JvmStatic
        fun get(): BootHelper {
            return SELF
        }

        private const val BOOT_MARK = "clip_boot_token"
    }

    private val mBootToken: String
    private val mIsProcessFirstBoot: Boolean

    init {
        val ctx = App.appContext
        val clipboard = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val clip = clipboard.primaryClip
        val pkg = App.pkg
        // Only a clip labeled BOOT_MARK is treated as boot data; any other primary clip, or none
        // at all, counts as a first boot and gets replaced.
        if (clip != null && clip.description != null &&
                clip.description.label == BOOT_MARK) {
            val token = findForPkg(clip, pkg)
            // A marked clip written by another package has no extra under this package's name, so
            // this process still counts as a first boot and adds its own entry beside the others.
            if (!token.isNullOrEmpty()) {
                mBootToken = token
                mIsProcessFirstBoot = false
            } else {
                // nextInt() spans the whole Int range, so the token may be negative, for example
                // "-123456".
                mBootToken = Random().nextInt().toString()
                saveBootInfo(clipboard, pkg, mBootToken)
                mIsProcessFirstBoot = true
            }
        } else {
            mBootToken = Random().nextInt().toString()
            saveBootInfo(clipboard, pkg, mBootToken)
            mIsProcessFirstBoot = true
        }
    }

    val bootToken: String
        get() = mBootToken
    val isProcessFirstBoot: Boolean
        get() = mIsProcessFirstBoot

    private fun findForPkg(clip: ClipData, pkg: String): String? {
        // Only a single-item clip is read, matching saveBootInfo, which always writes exactly one
        // item.
        if (clip.itemCount != 1) {
            return null
        }
        val item = clip.getItemAt(0)
        if (item != null) {
            val intent = item.intent
            if (intent != null) {
                return intent.getStringExtra(pkg)
            }
        }
        return null
    }

    // Keeps the string extras of the current boot clip and adds this package's token
    private fun saveBootInfo(clipboard: ClipboardManager, pkg: String, token: String) {
        val clip = clipboard.primaryClip
        val intent = Intent()
        // Extras are copied from any single-item primary clip whose item has an intent, marked or
        // not; values that are not Strings are dropped.
        if (clip != null && clip.itemCount == 1) {
            val item = clip.getItemAt(0)
            run {
                val oldIntent = item.intent
                if (oldIntent != null) {
                    val extraBundle = oldIntent.extras
                    if (extraBundle != null) {
                        for (key in extraBundle.keySet()) {
                            val value = extraBundle.get(key)
                            if (value is String) {
                                intent.putExtra(key, value)
                            }
                        }
                    }
                }
            }
        }
        // Put last so this package's new token overwrites any stale value under the same key.
        intent.putExtra(pkg, token)
        // The token doubles as the item's text.
        val newClipItem = ClipData.Item(token, intent, null)
        val newClip = ClipData(BOOT_MARK, arrayOf(ClipDescription.MIMETYPE_TEXT_INTENT), newClipItem)
        clipboard.setPrimaryClip(newClip)
    }

}
