/*
 * Fetches the banner list in the background. requestBannerInfo starts this IntentService only when
 * the throttle allows, and onHandleIntent checks again before downloading. handleActionBanner
 * fetches a JSON array and keeps banners that are not expired and are above the shown sequence id.
 * It downloads each image through Glide, writes the local file path into the banner's JSON, and
 * replaces the stored set with the result. The last check time is saved only when the whole run
 * succeeds, so a failed run is retried on the next request.
 */
package com.obtabex.sming.banner;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.obtabex.sming.SmingApplication;
import com.obtabex.sming.etc.Util;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 배너 정보를 서버로 부터 받아와서 이미지와 함께 로컬에 저장하도록 한다.
 */
public class BannerService extends IntentService{
    private static final String ACTION_BANNER_CHECK = "ACTION_BANNER_CHECK";

    /**
     * Minimum gap, in milliseconds, between successful fetches.
     */
    private static long TERM_BANNER_CHECK=5000;
    private static final String URL_BANNER = "https://banner-host.example/res/banner_v4.json";

    public BannerService(){
        super("BannerService");
    }

    public static void requestBannerInfo(Context ctx){
        if(!isTimeToRefreshBanner()) return;
        Intent intent = new Intent(ctx,BannerService.class);
        intent.setAction(ACTION_BANNER_CHECK);
        ctx.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null && ACTION_BANNER_CHECK.equals(intent.getAction())){
            // Checked again because queued intents are handled one after another, and an earlier
            // one may have just refreshed.
            if(!isTimeToRefreshBanner()) return;
            // Taken before the fetch, so the throttle counts from the start of the run.
            long currentTime = System.currentTimeMillis();
            boolean succeed = handleActionBanner();
            if(succeed){
                saveLastRefreshTime(currentTime);
            }
        }
    }

    private boolean handleActionBanner(){
        Request request = new Request.Builder()
                .url(URL_BANNER)
                .addHeader("User-Agent", SmingApplication.getUserAgent())
                .build();
        try{
            Response response = Util.getHttpClient().newCall(request).execute();
            if(!response.isSuccessful()){
                response.close();
                return false;
            }

            String responseStr = response.body().string();
            JSONArray jarr = new JSONArray(responseStr);
            Set<String> newBannerList = new HashSet<>();
            for(int i=0;i<jarr.length();i++){
                JSONObject obj = (JSONObject)jarr.get(i);
                Banner banner = new Banner(obj);
                // Only expiry is checked here; a banner whose window has not started is kept, and
                // getBanner filters it later.
                if(System.currentTimeMillis()>banner.exposeTo) continue;
                if(banner.seqId <= Banner.getShownToSeqId()) continue; //이미 보여진 광고는 건너뛴다.
                FutureTarget<File> futureTarget =
                        Glide.with(this)
                                .load(Uri.parse(banner.imgUrl))
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    banner.setImgCachePath(futureTarget.get().getAbsolutePath());
                    newBannerList.add(banner.toString());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
            // Replaces the whole stored set; an empty result removes the key.
            Banner.saveBannerInfo(newBannerList);
        }catch(Throwable e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static boolean isTimeToRefreshBanner(){
        // With no saved time, the default -1 plus 5000 is below the current clock, so the first
        // check passes.
        return (System.currentTimeMillis() > (SmingApplication.getPreference().getLong(Banner.PREF_KEY_LAST_CHECK_TIME, -1) + TERM_BANNER_CHECK));
    }

    private void saveLastRefreshTime(long currentTime){
        SmingApplication.getPreference().put(Banner.PREF_KEY_LAST_CHECK_TIME, currentTime);
    }
}
