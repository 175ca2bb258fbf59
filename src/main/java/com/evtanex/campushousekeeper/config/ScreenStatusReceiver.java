/*
 * Reacts to the device being unlocked by setting up push messaging and starting a background
 * service. On the USER_PRESENT broadcast, an AsyncTask initialises the JPush client on a worker
 * thread. Its onPostExecute then registers the logged-in user's ID as the push alias, along with
 * three fixed tags. The service start is issued right after the task is queued, so it does not
 * wait for push setup. Screen-off is matched but does nothing, and screen-on is never checked.
 */
package com.evtanex.campushousekeeper.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evtanex.application.MyApplication;
import com.evtanex.bean.User;

import java.util.HashSet;
import java.util.Set;

public class ScreenStatusReceiver extends BroadcastReceiver {
    /**
     * These are the platform's broadcast action names; SCREEN_ON is declared but onReceive never
     * compares against it.
     */
    String SCREEN_ON = "android.intent.action.SCREEN_ON";
    String SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    String USER_PRESENT = "android.intent.action.USER_PRESENT";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (USER_PRESENT.equals(intent.getAction())) {

            new AsyncTask<Void,Void,Void>(){

                @Override
                protected Void doInBackground(Void... params) {
                    // Initialisation runs on the AsyncTask worker thread, keeping it off the main
                    // thread where onReceive runs.
                    JPushInterface.setDebugMode(false);
                    JPushInterface.init(context);
                    return null;

                }

                @Override
                protected void onPostExecute(Void aVoid) {


                    // onPostExecute runs on the main thread only after doInBackground returns, so
                    // the alias and tags are set only once init has finished.
                    Set<String> tags =new HashSet<>();
                    tags.add("washer");
                    tags.add("refund");
                    tags.add("clothes");
                    String userId;
                    // With nobody logged in the alias is empty, so setAliasAndTags
                    // always gets a non-null string.
                    User user=MyApplication.getInstance().getCurrentUser();
                    if(user==null){
                        userId="";
                    }else{
                        // Appending "" gives the string form of the ID, e.g. 42 becomes "42".
                        userId=user.getUserId()+"";
                    }
                    JPushInterface.setAliasAndTags(
                            context,
                            userId,
                            tags,
                            new TagAliasCallback() {
                                @Override
                                public void gotResult(int code, String alias, Set<String> tagSet) {
                                    String logs;
                                    // Codes 0 and 6002 are accepted with no action; any other code
                                    // only builds a local message string.
                                    switch (code) {
                                        case 0:
                                            break;
                                        case 6002:
                                            break;
                                        default:
                                            logs = "Failed with errorCode = " + code;
                                    }

                                }
                            });
                    super.onPostExecute(aVoid);
                }
            }.execute();
            // setPackage restricts the intent to this app's own package, since the platform
            // rejects implicit service intents.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.egoo.wwyf.config.MyService");
            serviceIntent.setPackage(context.getPackageName());
            context.startService(serviceIntent);

        } else if (SCREEN_OFF.equals(intent.getAction())) {
        }
    }

}
