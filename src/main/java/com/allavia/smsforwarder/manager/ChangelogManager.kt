/*
 * Compares the stored changelog version with the installed version code and records it once the
 * changelog is shown. The lines come from the R.array.changelog string array.
 */
package com.allavia.smsforwarder.manager

import android.content.Context
import com.allavia.smsforwarder.R
import com.allavia.smsforwarder.Utils.PrefsUtil

/**
 * Tells whether this version's changelog is still unseen, and gives it.
 */
class ChangelogManager(private val context: Context) {

    class Changelog(val lines: List<String>)

    private val versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    /**
     * With nothing stored the value reads as 0, so any positive version code counts as an update.
     */
    fun didUpdate(): Boolean = PrefsUtil.with(context).readInt(PrefsUtil.ChangelogVersion) < versionCode

    fun getChangelog() = Changelog(context.resources.getStringArray(R.array.changelog).toList())

    fun markChangelogSeen() {
        PrefsUtil.with(context).write(PrefsUtil.ChangelogVersion, versionCode)
    }
}
