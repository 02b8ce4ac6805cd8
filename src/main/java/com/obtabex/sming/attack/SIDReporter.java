/*
 * Keeps a Firebase Realtime Database record under "song/<Melon ID>" that maps one song to its IDs
 * on other music services, through one shared instance holding the root reference. saveSong reads
 * the stored entry once and merges in any new Genie, Bugs or Naver IDs. It writes the entry back
 * only when something changed, and leaves entries marked fixed alone. The work finishes inside an
 * asynchronous callback, so callers get no result and no error.
 */
package com.obtabex.sming.attack;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SIDReporter {
    /**
     * Created when the class loads, so the constructor's FirebaseDatabase.getInstance() call runs
     * on first use of the class.
     */
    private static SIDReporter ourInstance = new SIDReporter();

    public static SIDReporter getInstance() {
        return ourInstance;
    }

    private DatabaseReference database;

    private SIDReporter() {
        database = FirebaseDatabase.getInstance().getReference();
    }

    public void saveSong(final String title, final String artist, final AttackData.SongID songID) {
        // Needs a Melon ID as the key plus at least one other ID, e.g. Melon "123" with only a
        // Genie ID is saved, Melon "123" alone is dropped.
        if (TextUtils.isEmpty(songID.melonId) || (TextUtils.isEmpty(songID.bugsId) && TextUtils.isEmpty(songID.genieId) && TextUtils.isEmpty(songID.naverMusicId))) {
            return;
        }

        // A single read rather than a lasting listener, so the merge runs once per call.
        database.child("song").child(songID.melonId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Merge the new IDs into the stored entry, or create it if missing
                        SongFirebaseData song = dataSnapshot.getValue(SongFirebaseData.class);
                        boolean modified = false;
                        if (song == null) {
                            song = new SongFirebaseData(title, artist, songID);
                            modified = true;
                        } else {
                            // Fixed entries are never merged into or rewritten.
                            if (song.fixed) {
                                return;
                            }
                            // Only IDs not already listed are appended, e.g. stored genie ["7"]
                            // with genieId "7" leaves modified false and skips the write.
                            if (songID.genieId != null && !song.genie.contains(songID.genieId)) {
                                song.genie.add(songID.genieId);
                                modified = true;
                            }
                            if (songID.bugsId != null && !song.bugs.contains(songID.bugsId)) {
                                song.bugs.add(songID.bugsId);
                                modified = true;
                            }
                            if (songID.naverMusicId != null && !song.naver.contains(songID.naverMusicId)) {
                                song.naver.add(songID.naverMusicId);
                                modified = true;
                            }
                        }
                        if (modified) {
                            // Writes the whole entry back under its uid, which for a new entry is
                            // the Melon ID used for the read.
                            database.child("song").child(song.uid).setValue(song);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Reading the song failed, log a message
                        Log.w("SSS_d", "onCancelled", databaseError.toException());
                    }
                });
    }

    /**
     * Always returns false, whatever uid is given.
     */
    public boolean alreadyExist(String uid) {
        return false;
    }
}
