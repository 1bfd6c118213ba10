/*
 * Turns each incoming Firebase data message into a status-bar notification, merging messages into
 * one summary when possible. The message data must carry "title", "text", "body" and a numeric
 * "priority"; priority 3 makes a notice red, high-priority and vibrating. Every notice is posted
 * under the same tag and id. Each carries extras (titles, count, max_priority) that the next
 * message reads back to build a summary listing all titles. Active notifications are only read on
 * Android M and up, so on earlier versions each message simply replaces the previous notice.
 */
package dramevio.mx.dramevio.db;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import dramevio.mx.dramevio.R;
import dramevio.mx.dramevio.activities.MyActivity;
import dramevio.mx.dramevio.extras.Ou;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


            // Every message is shown; none is filtered by type or content.
            sendNotification(remoteMessage);

    }

    /**
     * Shows the received FCM message as a notification, stacking it into a
     * summary notification when one of the same group is already active.
     *
     * @param remoteMessage FCM message body received.
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        // Set once a summary has been posted, so the single notice is not posted afterwards on top
        // of it.
        boolean summary = false;

        Intent intent = new Intent(this, MyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The intent's "title" extra takes the data's "text" value and "message" takes "body",
        // while the notification below uses the data's "title" for its heading.
        intent.putExtra("title", remoteMessage.getData().get("text"));
        intent.putExtra("message", remoteMessage.getData().get("body"));
        intent.putExtra("priority", remoteMessage.getData().get("priority"));

        // The same PendingIntent is used for the single notice and for the summary. FLAG_ONE_SHOT
        // lets it fire only once; FLAG_UPDATE_CURRENT gives it this message's extras when the one of
        // an earlier notice is still pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Ou.t("json" , remoteMessage.getData().toString());

        int color;

        // Integer.parseInt throws NumberFormatException when "priority" is missing or not numeric,
        // so such a message shows no notification.
        if (Integer.parseInt(remoteMessage.getData().get("priority")) == 3){

            color = ContextCompat.getColor(getApplicationContext(), R.color.red);

        }else{

            color = ContextCompat.getColor(getApplicationContext(), R.color.primario);

        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Even a single notice is marked as the summary of group "aviso", so a later message can
        // recognise it by its group and replace it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launch_icon))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("text"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(color)
                .setContentIntent(pendingIntent).setGroup("aviso").setGroupSummary(true);



        if (Integer.parseInt(remoteMessage.getData().get("priority")) == 3){


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);


            // The pattern means no delay, then 500 ms of vibration.
            notificationBuilder.setVibrate(new long[]{0, 500});

        }


        Notification notification = notificationBuilder.build();

        ArrayList<String> aviso = new ArrayList<>();

        aviso.add(remoteMessage.getData().get("text"));

        // These extras start the merge chain: one title, a count of 1, and this message's priority
        // as the highest so far.
        notification.extras.putStringArrayList("titles", aviso);
        notification.extras.putInt("count", 1);
        notification.extras.putInt("max_priority", Integer.parseInt(remoteMessage.getData().get("priority")));

        Ou.t("notify", "aviso 444" + notification);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // getActiveNotifications requires API 23, so merging only happens from Android M up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            Ou.entra(1);

            Ou.t("length", notificationManager.getActiveNotifications().length + "");

            if (!(notificationManager.getActiveNotifications().length<= 0)) {


                Ou.entra(2);


                for (StatusBarNotification notification1 : notificationManager.getActiveNotifications()) {

                    Ou.t("notification", notification1.toString());

                }

                // Only the first active notification is examined.
                Notification notification1 = notificationManager.getActiveNotifications()[0].getNotification();

                if (notification1.getGroup().equals("aviso")){

                    Ou.entra(3);
                    summary = true;

                    // Example: a summary holding count 2 and max_priority 1, followed by a
                    // priority 3 message, gives count 3 and a maximum of 3, so the summary turns
                    // red, high-priority and vibrating.
                    int count_notifications = notification1.extras.getInt("count") + 1;
                    int prioridad_max_summary;

                    if (notification1.extras.getInt("max_priority") < Integer.parseInt(remoteMessage.getData().get("priority"))){

                        prioridad_max_summary = Integer.parseInt(remoteMessage.getData().get("priority"));

                    } else {

                        prioridad_max_summary = notification1.extras.getInt("max_priority");

                    }


                    // The stored list grows by one title per message. If it is absent, the new
                    // title is not kept and the summary gets no inbox lines.
                    ArrayList<String> titles = notification1.extras.getStringArrayList("titles");

                    if (titles != null){
                        Ou.entra(4);

                        titles.add(remoteMessage.getData().get("text"));

                    }

                    NotificationCompat.Builder summaryNotification = new NotificationCompat.Builder(this);

                    if (prioridad_max_summary == 3){

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            summaryNotification.setPriority(NotificationCompat.PRIORITY_HIGH);


                        summaryNotification.setVibrate(new long[]{0, 500});

                        color = ContextCompat.getColor(getApplicationContext(), R.color.red);

                    }else{

                        color = ContextCompat.getColor(getApplicationContext(), R.color.primario);

                    }



                    summaryNotification.setContentTitle("Ligas.App").setContentText(count_notifications + " notificaciones nuevas").setSmallIcon(R.drawable.app_icon_small)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launch_icon)).setColor(color);

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    // One line per stacked title in the Inbox style big view
                    if (titles != null){

                        Ou.entra(5);
                        for (String title :titles){

                            Ou.entra(6);
                            inboxStyle.addLine(title);

                        }

                        inboxStyle.setBigContentTitle("Ligas.App")
                                .setSummaryText(count_notifications + " notificaciones nuevas");

                    }

                    summaryNotification
                            .setStyle(inboxStyle)
                            .setGroup("aviso")
                            .setGroupSummary(true).setAutoCancel(true);

                    summaryNotification.setContentIntent(pendingIntent);

                    Notification summary_ntf = summaryNotification.build();

                    // Writing count, maximum priority and titles back into the summary lets the
                    // next message continue the chain from these values.
                    summary_ntf.extras.putStringArrayList("titles", titles);
                    summary_ntf.extras.putInt("count", count_notifications);
                    summary_ntf.extras.putInt("max_priority", prioridad_max_summary);


                    Ou.entra(7);
                    // Posted under tag "aviso" and id 444, so it replaces the notice or summary
                    // that was showing.
                    notificationManager.notify("aviso", 444, summary_ntf);

                }

            }

        }

        if (!summary){

            // Reached whenever no merge happened, including every run below Android M.
            notificationManager.notify("aviso", 444, notification);

        }

    }
}
