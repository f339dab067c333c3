/*
 * Database callback that looks up the intro_showed row for the configured version and puts its
 * showed value into the caller's AtomicReference. If no row matched, it inserts one with showed =
 * 1. The caller reads the reference after the call.
 */
package com.obrevan.hello

import android.database.sqlite.SQLiteDatabase
import app.ui.AppGlobals
import org.jetbrains.anko.db.IntParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import java.util.concurrent.atomic.AtomicReference

class IntroShowedUpdater(private val showed: AtomicReference<Int?>) : (SQLiteDatabase) -> Unit {

    override fun invoke(db: SQLiteDatabase) {
        db.updateIntroShowed()
    }

    private fun SQLiteDatabase.updateIntroShowed() {
        val table = select("intro_showed", "showed")
        table
            .whereSimple("version = ?", AppGlobals.config!!.base.version)
            .limit(1)
            .exec { this@IntroShowedUpdater.showed.set(parseOpt(IntParser)) }
        // Null here means no matching row or a null column. The reference stays null after the
        // insert, so the caller still sees null on this first run.
        if (showed.get() == null) {
            insert("intro_showed", "version" to AppGlobals.config!!.base.version, "showed" to 1)
        }
    }
}
