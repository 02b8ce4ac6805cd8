/*
 * Turns one stored JSON banner description into an object with final fields, and picks which
 * banner to show. The constructor reads the required keys and throws on any missing one or a bad
 * date; link and img_cache are optional. The static helpers read and write three preference keys:
 * the set of banner JSON strings, the highest sequence id already shown, and the time of the last
 * fetch. getBanner rebuilds banners from the stored set and returns a random one from the lowest
 * unseen sequence id, among those in their time window with a cached image.
 */
package com.obtabex.sming.banner;

import android.text.TextUtils;

import com.obtabex.sming.SmingApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 각 배너를 추상화하여 표현한다. 설정에는 json형태로 저장되어 있어서 그걸
 *  Object형태로 변경
 *
 */

public class Banner {
    public static final String BANNER_POS_TOP = "top";
    public static final String BANNER_POS_MID = "mid";
    public final int seqId;
    public final String pos;
    public final long exposeFrom;
    public final long exposeTo;
    public final String imgUrl;
    public final int imgWidth;
    public final int imgHeight;
    public final String link;
    public final String imgCache;

    /**
     * Preference key for the set of banner JSON strings, each in the form produced by toString.
     */
    public static final String PREF_KEY_BANNER="prefKeyBanner";
    /**
     * Preference key for the highest sequence id already shown; banners at or below it are
     * skipped.
     */
    public static final String PREF_KEY_SHOWN_TO="prefKeyShownTo";

    /**
     * Preference key for the millisecond time of the last successful fetch, read by the refresh
     * throttle.
     */
    public static final String PREF_KEY_LAST_CHECK_TIME="prefKeyLastCheckTime";
    /**
     * The parsed source object, kept so toString can give back the full JSON, including any
     * img_cache added later.
     */
    private JSONObject jsonObject;

    public Banner(String string) throws JSONException,ParseException{
        this(new JSONObject(string));
    }

    public Banner(JSONObject obj) throws JSONException,ParseException{
        jsonObject =obj;
        seqId = obj.getInt("seq_id");
        pos = obj.getString("pos");

        String exposeFromStr = obj.getString("expose_from");
        String exposeToStr = obj.getString("expose_to");
        // Parses in the device's default time zone at minute precision; parse throws
        // ParseException when the text does not match DATEFORMAT.
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT);
        exposeFrom = sdf.parse(exposeFromStr).getTime();
        exposeTo = sdf.parse(exposeToStr).getTime();
        imgUrl = obj.getString("img_url");
        imgWidth = obj.getInt("img_width");
        imgHeight = obj.getInt("img_height");
        // link and img_cache become null when absent; every other key above is required, and
        // getString or getInt throws JSONException without it.
        if(obj.has("link")){
            link = obj.getString("link");
        } else{
            link=null;
        }
        if(obj.has("img_cache")){
            imgCache = obj.getString("img_cache");
        } else {
            imgCache = null;
        }
    }

    /**
     * 이미지저장전용. 이미지 저장위치를 json의 img_cache에 넣어준다.
     * @param filePath
     * @throws JSONException
     */
    public void setImgCachePath(String filePath) throws JSONException{
        // Only the JSON changes; this instance's imgCache field keeps its old value, so the path
        // appears in toString and in a Banner rebuilt from that string.
        jsonObject.put("img_cache", filePath);
    }

    public boolean isInTime(){
        long currentTime = System.currentTimeMillis();
        // Both ends of the window are inclusive.
        if( currentTime >= exposeFrom && currentTime <= exposeTo) return true ;
        else return false;
    }

    @Override public String toString() {
        return jsonObject.toString();
    }

    public static int getShownToSeqId(){
        // Returns -1 when nothing has been recorded, so any non-negative sequence id counts as
        // unseen.
        return SmingApplication.getPreference().getInt(PREF_KEY_SHOWN_TO, -1);
    }

    public static void setShownToSeqId(int seqId){
        SmingApplication.getPreference().put(PREF_KEY_SHOWN_TO,seqId);
        // Dropping the last check time makes isTimeToRefreshBanner true on the next check.
        SmingApplication.getPreference().remove(PREF_KEY_LAST_CHECK_TIME);
    }

    public static Banner getBanner(){
        @SuppressWarnings("unchecked")
        Set<String> stringSet = SmingApplication.getPreference().getStringSet(PREF_KEY_BANNER);
        if(stringSet==null || stringSet.isEmpty()){
            return null;
        }

        List<Banner> bannerList = new ArrayList<>();
        for(String str : stringSet){
            // A string that fails to parse is logged and skipped, and the rest of the selection
            // goes on.
            try{
                Banner b = new Banner(str);
                if(b.isInTime()) {
                    bannerList.add(b);
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        Collections.sort(bannerList, new Comparator<Banner>() {
            public int compare(Banner a, Banner b) {
                return a.seqId - b.seqId;
            }
        }
        );

        int shownToSeqId = getShownToSeqId();
        List<Banner> showBannerList = new ArrayList<>();
        Integer lastSeqId = null;
        // Walks banners in ascending seqId and skips those with no cached image or at or below
        // shownToSeqId. The first unseen seqId becomes lastSeqId, banners sharing it are gathered,
        // and the first larger one ends the loop. For example, shownTo 3 with seqIds 2, 4, 4, 5
        // gathers the two 4s, and 5 stops the loop.
        for(Banner b : bannerList){
            if(TextUtils.isEmpty(b.imgCache)) continue;
            if(b.seqId > shownToSeqId){
                if(lastSeqId==null || lastSeqId == b.seqId) {
                    if(lastSeqId==null) {
                        lastSeqId = b.seqId;
                    }
                    showBannerList.add(b);
                } else {
                    break;
                }
            }
        }
        if(!showBannerList.isEmpty()) {
            // Each banner in the gathered group has an equal chance.
            return showBannerList.get(new Random().nextInt(showBannerList.size()));
        }
        return null;
    }

    public static void saveBannerInfo(Set<String> strSet){
        // A null or empty set removes the key instead of storing an empty set.
        if(strSet!=null && !strSet.isEmpty()) SmingApplication.getPreference().put(PREF_KEY_BANNER,strSet);
        else SmingApplication.getPreference().remove(PREF_KEY_BANNER);
    }

    private static final String DATEFORMAT="yyyy-MM-dd HH:mm";
}
