/*
 * Holds the call registry: a map keyed by call id that keeps insertion order. The methods that
 * change calls are synchronized. Each one also starts or stops the ringtone, updates the
 * incoming-call and missed-call notifications, and then tells the listeners. A call arrives
 * ringing when no other call exists and waiting otherwise. Accepting makes it active, accepting a
 * waiting call holds the active ones, and declining or a remote end removes it. getInstance
 * returns null until init has run.
 */
package com.belrito.android.common.calls.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.widget.ImageView;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.sip.SipConnectionManager;
import com.belrito.android.common.calls.xsi.XsiCallManager;
import com.belrito.android.common.notification.AppNotificationManager;
import com.belrito.android.common.settings.UCConfiguration;

import org.belrito.app.ui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the current calls and tells the listeners of their changes. The SIP side calls the entry
 * methods onIncomingCall, updateCallInfo and onCallEnded; a Bluetooth headset reaches
 * answerCallViaBluetooth and declineCallViaBluetooth.
 */
public class CallController {

    /**
     * Values stored in Call.state; the code only compares them for equality.
     */
    public static final int STATE_RINGING = 2;
    public static final int STATE_ACTIVE = 3;
    public static final int STATE_WAITING = 4;
    public static final int STATE_HELD = 5;

    /**
     * Replaced by each init call, which BelritoApplication.onCreate makes.
     */
    private static CallController instance;

    private final Context context;
    /**
     * Insertion order makes getCalls list the oldest call first; the tests rely on this when they
     * take index 1 as the second call.
     */
    private final Map<Integer, Call> calls = new LinkedHashMap<>();
    /**
     * Copy-on-write, so forEach walks a snapshot and a listener added during a notification does
     * not disturb the iteration.
     */
    private final List<ActiveCallsUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final AppNotificationManager appNotificationManager;
    private final XsiCallManager xsiCallManager = new XsiCallManager();
    private final SipConnectionManager sipConnectionManager = new SipConnectionManager();
    private final UCConfiguration ucConfiguration = new UCConfiguration();
    /**
     * Starts at 1 and only grows, so ids are not reused during the process's life.
     */
    private int nextCallId = 1;
    /**
     * Non-null only while a ringing call's ringtone player exists; stopRinger releases the player
     * and clears this field.
     */
    private MediaPlayer ringer;

    private CallController(Context context) {
        this.context = context;
        appNotificationManager = new AppNotificationManager(context);
    }

    public static void init(Context context) {
        // Keeps the application context, so the controller never holds on to an activity.
        instance = new CallController(context.getApplicationContext());
    }

    public static CallController getInstance() {
        return instance;
    }

    public void addActiveCallsUpdateListener(ActiveCallsUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized Call onIncomingCall(String displayName, String displayNumber, boolean isVideo) {
        // Ringing only when no other call exists. For example, with call 1 active, the next
        // arrival becomes call 2 in STATE_WAITING and starts no ringtone.
        Call call = new Call(nextCallId++, displayName, displayNumber, calls.isEmpty() ? STATE_RINGING : STATE_WAITING, isVideo);
        calls.put(call.getId(), call);
        if (call.getState() == STATE_RINGING) {
            // MediaPlayer.create returns null when it cannot prepare the ringtone, hence the
            // check; looping keeps it playing until stopRinger runs.
            ringer = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
            if (ringer != null) {
                ringer.setLooping(true);
                ringer.start();
            }
        }
        // Waiting calls also get this notification; its intent carries the new call's id.
        appNotificationManager.showIncomingCallNotification(call);
        // Listeners run on the caller's thread while the controller lock is held.
        listeners.forEach(ActiveCallsUpdateListener::updateCurrentCalls);
        return call;
    }

    public synchronized void updateCallInfo(int id, String displayName, String displayNumber) {
        Call call = calls.get(id);
        // id must belong to a current call; for any other id, calls.get gives null and this line
        // throws.
        call.setDisplayInfo(displayName, displayNumber);
        listeners.forEach(listener -> listener.onCallInfoUpdated(call));
    }

    /** The other side ended the call. */
    public synchronized void onCallEnded(int id) {
        // id must belong to a current call; remove gives null for an unknown or already removed
        // id.
        Call call = calls.remove(id);
        // The removed call's state picks the cleanup. A ringing call becomes a missed-call
        // notification, a waiting call only loses the incoming notification, and an active or held
        // call simply leaves the list.
        if (call.getState() == STATE_RINGING) {
            stopRinger();
            appNotificationManager.cancelIncomingCallNotification();
            appNotificationManager.showMissedCallsNotification(call);
            listeners.forEach(ActiveCallsUpdateListener::onIncomingCallTerminated);
        } else if (call.getState() == STATE_WAITING) {
            appNotificationManager.cancelIncomingCallNotification();
            listeners.forEach(ActiveCallsUpdateListener::onWaitingCallTerminated);
        }
        // Sent last, so listeners see the list without the ended call.
        listeners.forEach(ActiveCallsUpdateListener::updateCurrentCalls);
    }

    public void acceptIncomingAudioCall() {
        acceptIncomingCall(false);
    }

    public void acceptIncomingVideoCall() {
        acceptIncomingCall(true);
    }

    private synchronized void acceptIncomingCall(boolean isVideo) {
        // Every ringing call becomes active with the chosen video flag; if none is ringing, only
        // the ringer stop and the notification cancel take effect.
        for (Call call : calls.values()) {
            if (call.getState() == STATE_RINGING) {
                call.setState(STATE_ACTIVE);
                call.setVideo(isVideo);
            }
        }
        stopRinger();
        appNotificationManager.cancelIncomingCallNotification();
        listeners.forEach(ActiveCallsUpdateListener::updateCurrentCalls);
    }

    /** Holds the other active calls and takes the waiting call with the given id. */
    public synchronized void acceptWaitingCall(boolean isVideo, int id) {
        // Holding first leaves only the chosen call active. For example, with call 1 active and
        // call 2 waiting, call 1 ends held and call 2 active.
        for (Call call : calls.values()) {
            if (call.getState() == STATE_ACTIVE) {
                call.setState(STATE_HELD);
            }
        }
        Call call = calls.get(id);
        call.setState(STATE_ACTIVE);
        call.setVideo(isVideo);
        appNotificationManager.cancelIncomingCallNotification();
        listeners.forEach(ActiveCallsUpdateListener::updateCurrentCalls);
    }

    /** Ends the ringing or waiting call. */
    public synchronized void declineIncomingCall() {
        // Drops all ringing and waiting calls at once through the map's value view; active and
        // held calls stay.
        calls.values().removeIf(call -> call.getState() == STATE_RINGING || call.getState() == STATE_WAITING);
        stopRinger();
        appNotificationManager.cancelIncomingCallNotification();
        listeners.forEach(ActiveCallsUpdateListener::updateCurrentCalls);
    }

    /** Silences the ringer; true when it was ringing. */
    public synchronized boolean handleVolumeUpDownButtons() {
        // True only for the press that stops a playing ringer; stopRinger clears the field, so the
        // next press returns false.
        if (ringer != null && ringer.isPlaying()) {
            stopRinger();
            return true;
        }
        return false;
    }

    private void stopRinger() {
        if (ringer != null) {
            // release frees the player, and nulling the field lets the later null checks skip it;
            // callers already hold the lock.
            ringer.release();
            ringer = null;
        }
    }

    public synchronized Call getCall(int id) {
        return calls.get(id);
    }

    public synchronized List<Call> getCalls() {
        // A copy in insertion order, so callers can iterate while calls change.
        return new ArrayList<>(calls.values());
    }

    public synchronized boolean isCurrentlyCalling() {
        return !calls.isEmpty();
    }

    public boolean isVideoEnabled() {
        // Video needs a front camera.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public boolean isTablet() {
        // Uses the smallest width, which rotation does not change, so a phone in landscape is
        // still not a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Shows the photo of the contact with that number, else the default avatar. */
    public void displayProfileImage(String displayName, String displayNumber, ImageView imageView) {
        // The number is URI-encoded into the PhoneLookup filter path; only the first matching
        // contact's photo URI is read.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(displayNumber));
        // try-with-resources closes the cursor and skips a null one. A null result, no row, or a
        // contact without a photo all fall through to the default avatar.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {PhoneLookup.PHOTO_URI}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                imageView.setImageURI(Uri.parse(cursor.getString(0)));
                return;
            }
        }
        imageView.setImageResource(R.drawable.default_avatar);
    }

    public void answerCallViaBluetooth() {
        // Only forwards the request; the listeners decide which call to answer.
        listeners.forEach(ActiveCallsUpdateListener::onAnswerCallViaBluetooth);
    }

    public void declineCallViaBluetooth() {
        listeners.forEach(ActiveCallsUpdateListener::onDeclineCallViaBluetooth);
    }

    public void showChatTab() {
        listeners.forEach(ActiveCallsUpdateListener::showChatTab);
    }

    public void showDialpadTab() {
        listeners.forEach(ActiveCallsUpdateListener::showDialpadTab);
    }

    public AppNotificationManager getAppNotificationManager() {
        return appNotificationManager;
    }

    public XsiCallManager getXsiCallManager() {
        return xsiCallManager;
    }

    public SipConnectionManager getSipConnectionManager() {
        return sipConnectionManager;
    }

    public UCConfiguration getUCConfiguration() {
        return ucConfiguration;
    }
}
