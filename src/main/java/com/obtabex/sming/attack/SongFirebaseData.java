/*
 * Maps to and from the "song" entries in Firebase, using public fields and an empty constructor
 * for that mapping. Stored keys with no matching field are ignored. The other constructor builds a
 * new entry keyed by the Melon ID and adds each other service's ID only when it is non-empty.
 */
package com.obtabex.sming.attack;

import android.text.TextUtils;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class SongFirebaseData {
    public int version = 2;
    public String uid;
    public String title;
    public String artist;
    public boolean fixed;   // 수정하면 안되는 항목.
    /**
     * Lists let several IDs per service map to one song, and they start empty so merging can add
     * to them without null checks.
     */
    public List<String> melon = new ArrayList<String>();
    public List<String> genie = new ArrayList<String>();
    public List<String> bugs = new ArrayList<String>();
    public List<String> naver = new ArrayList<String>();

    /**
     * Needed by DataSnapshot.getValue to build the object before filling its fields.
     */
    public SongFirebaseData() {
    }

    public SongFirebaseData(String title, String artist, AttackData.SongID songID) {
        this.uid = songID.melonId;
        this.title = title;
        this.artist = artist;
        this.melon.add(songID.melonId);
        if (!TextUtils.isEmpty(songID.genieId)) {
            genie.add(songID.genieId);
        }
        if (!TextUtils.isEmpty(songID.bugsId)) {
            this.bugs.add(songID.bugsId);
        }
        if (!TextUtils.isEmpty(songID.naverMusicId)) {
            this.naver.add(songID.naverMusicId);
        }
        this.fixed = false;
    }
}
