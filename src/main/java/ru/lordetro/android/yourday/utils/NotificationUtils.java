/*
 * Posts a fact as a system notification whose tap reopens SplashActivity at the fact's day and
 * language. The Fact overload builds the title with WikiData, strips markup from the text and
 * looks for the first linked wiki title with a big picture. If one exists, Glide loads it on the
 * main thread and the notification is posted from Glide's callback; otherwise it is posted at once
 * without a picture. The lower-level overload sets up the channel, the content intent and the
 * expanded text. It posts under one fixed id, so each new notification replaces the last.
 */
package ru.lordetro.android.yourday.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.lordetro.android.yourday.Fact;
import ru.lordetro.android.yourday.R;
import ru.lordetro.android.yourday.SplashActivity;
import ru.lordetro.android.yourday.wikipedia.Title;
import ru.lordetro.android.yourday.wikipedia.WikiData;
import ru.lordetro.android.yourday.wikipedia.WikiFetchr;

public class NotificationUtils {

    private static final String TAG = "vdnh." + NotificationUtils.class.getSimpleName();
    private static final String CHANNEL_ID = "ru.lordetro.android.yourday.utils";
    private static final int APP_NOTIFICATION_ID = 2807;

    @NonNull
    private static Intent getIntent(String language, @NonNull Date date, @NonNull Context context) {

        // E.g. 5 March gives "0305", the same MMdd form that LocalizeUtils.dateStringToDate
        // parses.
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        String dateMMddString = sdf.format(date);

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("ru.lordetro.android.yourday.APP_DATE", dateMMddString);
        // CLEAR_TOP removes any activities above an existing SplashActivity in the task, so that
        // instance comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ru.lordetro.android.yourday.APP_LANG", language);

        return intent;
    }

    public static void notifyUser(String language, @NonNull Date date, String title, String text,
                                     Bitmap imageWiki, @NonNull Context context) {

        Resources res = context.getResources();

        // Without a wiki image, the app logo decoded from resources is used as the large icon.
        Bitmap logoLarge = imageWiki != null ? imageWiki
                : BitmapFactory.decodeResource(res, R.drawable.logo);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26; creating the same channel id again on each call does
        // not add a second channel. IMPORTANCE_LOW and disabled vibration keep the notification
        // quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setChannelId(CHANNEL_ID)
                .setColor(ContextCompat.getColor(context, R.color.darkPrimaryColorDark))
                .setSmallIcon(R.drawable.system_icon)
                .setLargeIcon(logoLarge)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);


        Intent resultIntent = getIntent(language, date, context);
        if (resultIntent == null) return;
        // The stack builder object will contain an artificial back stack
        // for the started Activity.
        // This ensures that navigating backward from the Activity leads out
        // of its application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the Intent together with its parent back stack
        stackBuilder.addNextIntentWithParentStack(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the tap opens the latest date and language.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        builder.setContentIntent(resultPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // Passing the builder attaches the style to it, so the expanded notification shows the
            // whole text instead of one truncated line.
            NotificationCompat.Style style = new NotificationCompat.BigTextStyle(builder)
                    .bigText(text);

            style.build();
        }

        mNotificationManager.notify(APP_NOTIFICATION_ID, builder.build());
    }

    public static void notifyUser(@NonNull final String language, @NonNull final Date date,
                                      @NonNull Fact fact, @NonNull final Context context) {

        final ArrayList<Title> titles = fact.getWikiTitles();

        WikiData wikiData = new WikiData(context, language);
        final String title = wikiData.calcTitle(date);

        String text = fact.getText();
        // Markup is removed in two passes through Utils, with a trim between them; plainText is
        // what the notification shows.
        text = Utils.getTextWithoutATags(text);

        text = text.trim();
        final String plainText = Utils.getTextWithoutBRTags(text);

        // A null or empty title list skips the image lookup and posts without a picture.
        if (titles != null && titles.size() > 0) {

            String bigImageURL = null;

            // Titles are checked in order, and the first non-null big picture URL wins.
            for (int i = 0; i < titles.size(); i++) {
                Title title1 = titles.get(i);

                bigImageURL = title1.getBigPictureURL();

                if (bigImageURL != null) break;
            }

            // Copied into a final local so the anonymous classes below can capture it; the
            // method's parameters and the title are final for the same reason.
            final String bigPictureUrl = bigImageURL;

            if (bigPictureUrl != null) {
                // Glide's with() and into() are called on the main thread, so the load is posted
                // there. The notification is posted from the ready callback, or without the
                // picture from the failure callback.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                // In this branch the method returns right away, and the notification appears only
                // once the image load ends.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // WikiFetchr.serverUrl gives the URL Glide fetches. SimpleTarget(90, 90)
                        // asks for a 90 by 90 pixel bitmap, which becomes the large icon.
                        Glide.with(context).load(WikiFetchr.serverUrl(bigPictureUrl))
                                .asBitmap().into(new SimpleTarget<Bitmap>(90, 90) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                                notifyUser(language, date, title, plainText, resource, context);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                notifyUser(language, date, title, plainText, null, context);
                            }
                        });
                    }
                });
            }
            else {
                notifyUser(language, date, title, plainText, null, context);
            }
        }
        else {
            notifyUser(language, date, title, plainText, null, context);
        }

    }
}
