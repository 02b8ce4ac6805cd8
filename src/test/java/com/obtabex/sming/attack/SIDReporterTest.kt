/*
 * Reports song IDs through SIDReporter.saveSong and reads back what lands in the Firebase database
 * under "song", keyed by the melon ID. Both report and read idle the main looper so that the write
 * and the listener callback finish before assertions run. The tests cover creating a record,
 * merging new IDs into it, leaving it untouched when nothing changed or when it is marked fixed,
 * and storing nothing without a melon ID or with a melon ID alone.
 */
package com.obtabex.sming.attack

import android.os.Looper
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SIDReporterTest {
    private val songs = FirebaseDatabase.getInstance().getReference().child("song")

    private fun report(melon: String?, genie: String? = null, bugs: String? = null) {
        SIDReporter.getInstance().saveSong("Title", "Artist", AttackData.SongID().apply {
            melonId = melon
            genieId = genie
            bugsId = bugs
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the whole record, or one field of it when field is given. It returns null when the
     * record is missing or the callback never ran, since onCancelled leaves value unset.
     */
    private fun <T> read(melon: String, type: Class<T>, field: String? = null): T? {
        var value: T? = null
        val record = if (field == null) songs.child(melon) else songs.child(melon).child(field)
        record.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                value = dataSnapshot.getValue(type)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    @Test
    fun reportsCreateThenMergeNewIdsAndWriteOnlyOnChange() {
        report("m1", genie = "g1")
        var record = read("m1", SongFirebaseData::class.java)!!
        assertEquals(listOf("m1"), record.melon)
        assertEquals(listOf("g1"), record.genie)
        assertEquals("m1", record.uid)

        // The same melon and genie IDs plus a new bugs ID: genie must still hold a single "g1",
        // and bugs gains "b1".
        report("m1", genie = "g1", bugs = "b1")
        record = read("m1", SongFirebaseData::class.java)!!
        assertEquals(listOf("g1"), record.genie)
        assertEquals(listOf("b1"), record.bugs)

        // A field that SongFirebaseData lacks: any rewrite of the record would drop it.
        songs.child("m1").child("extra").setValue("kept")
        report("m1", genie = "g1", bugs = "b1")
        assertEquals("kept", read("m1", String::class.java, "extra"))
    }

    @Test
    fun fixedRecordIsLeftAsItIs() {
        report("m2", genie = "g2")
        // Marks the record fixed by hand. The later report's bugs ID is then expected not to reach
        // it.
        songs.child("m2").child("fixed").setValue(true)
        report("m2", bugs = "b2")
        assertEquals(emptyList<String>(), read("m2", SongFirebaseData::class.java)!!.bugs)
    }

    @Test
    fun songWithoutMelonIdOrWithMelonIdAloneIsNotStored() {
        report(null, genie = "g3")
        report("m3")
        assertNull(read("m3", SongFirebaseData::class.java))
        assertNull(read("null", SongFirebaseData::class.java))
    }
}
