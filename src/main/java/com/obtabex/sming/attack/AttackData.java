package com.obtabex.sming.attack;

/**
 * A song's IDs on the music services, as SIDReporter and SongFirebaseData read them.
 */
public class AttackData {
    public static class SongID {
        public String melonId;
        public String genieId;
        public String bugsId;
        public String naverMusicId;
    }
}
