/*
 * Robolectric tests that drive MainActivity and its incoming-call surface through the real
 * CallController. Calls arrive as SIP-side events. Notification intents or built intents are
 * delivered to the activity. The tests then check the dialog shown, the controller's call states,
 * the screen text and the posted notifications. The main looper is idled after each delivery and
 * click so queued work runs before the checks. XSI calls left on the server are rejected before
 * each test.
 */
package com.belrito.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.calls.xsi.XsiServer;
import com.belrito.android.common.push.PushServer;
import com.belrito.android.common.settings.VoipModeSettings;

import org.belrito.app.ui.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallSurfaceTest {

    private CallController controller;
    private ActivityController<MainActivity> activityController;
    private MainActivity activity;
    private NotificationManager notifications;

    @Before
    public void start() {
        // Robolectric creates the application for each test, so this is the controller that
        // onCreate's init just made.
        controller = CallController.getInstance();
        notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Rejecting a call removes it from the server, so every test starts with no XSI calls.
        for (XsiServer.XsiCall call : XsiServer.getInstance().getCalls()) {
            XsiServer.getInstance().reject(call.callId);
        }
        // setup runs create, start and resume, so the surface is live before the test body runs.
        activityController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = activityController.get();
    }

    // --- the start, pause and rotation

    @Test
    public void startingIntentReachesTheSurface() {
        // A separate activity built with a starting intent; the voicemail action leads to the
        // dialpad screen.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent("action_voicemail")).setup().get();
        assertEquals("Dialpad", screen());
    }

    @Test
    public void callScreenWaitsWhilePaused() {
        Call call = controller.onIncomingCall("Ann", "555", false);
        controller.acceptIncomingAudioCall();
        // A call-screen request delivered while paused leaves the screen empty; it only appears
        // after resume and an idle, so the surface holds the request until then.
        activityController.pause();
        deliver(new Intent("action_voice_call").putExtra("EXTRA_CALL_ID", call.getId()));
        assertEquals("", screen());
        activityController.resume();
        idle();
        assertEquals("Call: Ann 555", screen());
    }

    @Test
    public void rotationTurnsTheCallLayoutOnAPhone() {
        // On a phone, landscape lays out the call layout horizontally and portrait lays it out
        // vertically.
        LinearLayout layout = ring(false).findViewById(R.id.incomingcall_call_layout);
        rotate("+land");
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
        rotate("+port");
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void rotationKeepsTheCallLayoutOnATablet() {
        LinearLayout layout = ring(false).findViewById(R.id.incomingcall_call_layout);
        rotate("+land");
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
    }

    // --- ringing calls

    @Test
    public void ringingCallAcceptedShowsTheCallScreen() {
        Dialog dialog = ring(false);
        assertEquals("Ann", text(dialog.findViewById(R.id.incoming_call_name)));
        assertEquals("6505550100", text(dialog.findViewById(R.id.incoming_call_number)));
        assertEquals("Incoming call", text(dialog.findViewById(R.id.incoming_call_text)));
        // No front camera is set here, so the video answer button stays invisible.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.video_call_answer_layout).getVisibility());
        // Answering closes the dialog, activates the call, shows the call screen and clears the
        // ongoing notification.
        click(dialog, R.id.audio_call_answer_layout);
        assertFalse(dialog.isShowing());
        assertEquals(CallController.STATE_ACTIVE, controller.getCalls().get(0).getState());
        assertEquals("Call: Ann 6505550100", screen());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void videoCallAcceptedWithVideo() {
        // With a front camera, isVideoEnabled is true and the video answer is offered; the call
        // becomes active with video on.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Dialog dialog = ring(true);
        assertEquals("Incoming video call", text(dialog.findViewById(R.id.incoming_call_text)));
        click(dialog, R.id.video_call_answer_layout);
        assertTrue(controller.getCalls().get(0).isVideo());
        assertEquals(CallController.STATE_ACTIVE, controller.getCalls().get(0).getState());
    }

    @Test
    public void declineEndsTheCallAndClearsTheInCallFlags() {
        Dialog dialog = ring(false);
        // Ringing turns the screen on. Declining removes the call, empties the calls view, and
        // clears turn-screen-on, show-when-locked and the ignore-cheek-presses flag.
        assertTrue(shadowOf(activity).getTurnScreenOn());
        click(dialog, R.id.call_reject_layout);
        assertFalse(dialog.isShowing());
        assertTrue(controller.getCalls().isEmpty());
        assertEquals("", text(activity.findViewById(R.id.main_calls)));
        assertFalse(shadowOf(activity).getTurnScreenOn());
        assertFalse(shadowOf(activity).getShowWhenLocked());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
    }

    @Test
    public void volumeKeySilencesTheRinger() {
        // Registers the ringtone source with Robolectric's MediaPlayer, so create can prepare it
        // and the ringer actually plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Dialog dialog = ring(false);
        KeyEvent volumeDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // The first press stops the playing ringer and is consumed; the second finds no ringer and
        // is not.
        assertTrue(dialog.dispatchKeyEvent(volumeDown));
        assertFalse(dialog.dispatchKeyEvent(volumeDown));
    }

    @Test
    public void callInfoUpdateChangesTheDialog() {
        Dialog dialog = ring(false);
        // The SIP side's update reaches the open dialog through onCallInfoUpdated.
        controller.updateCallInfo(controller.getCalls().get(0).getId(), "Bob", "777");
        idle();
        assertEquals("Bob", text(dialog.findViewById(R.id.incoming_call_name)));
        assertEquals("777", text(dialog.findViewById(R.id.incoming_call_number)));
    }

    @Test
    public void missedCallLeavesANotificationThatOpensTheCallHistory() {
        Dialog dialog = ring(false);
        // The remote side ends the ringing call. The dialog closes and only the missed-call
        // notification remains. Its intent opens the call history, and no notification is left
        // afterwards.
        controller.onCallEnded(controller.getCalls().get(0).getId());
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, notifications.getActiveNotifications().length);
        deliver(notifications.getActiveNotifications()[0].getNotification().contentIntent);
        assertEquals("Call history", screen());
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void bluetoothClicksTheShowingDialogsButtons() {
        ring(false);
        // Bluetooth decline and answer act on the dialog that is showing. The decline empties the
        // list, so the second ring starts a fresh ringing call.
        controller.declineCallViaBluetooth();
        idle();
        assertTrue(controller.getCalls().isEmpty());
        ring(false);
        controller.answerCallViaBluetooth();
        idle();
        assertEquals(CallController.STATE_ACTIVE, controller.getCalls().get(0).getState());
    }

    // --- waiting calls and other intents

    @Test
    public void waitingCallAcceptedHoldsTheOtherCall() {
        // The first call is accepted, so the second one arrives waiting. Answering it holds call
        // one and activates call two, which is index 1 in insertion order.
        Call first = controller.onIncomingCall("Ann", "555", false);
        controller.acceptIncomingAudioCall();
        Dialog dialog = ring(false);
        click(dialog, R.id.audio_call_answer_layout);
        assertEquals(CallController.STATE_HELD, first.getState());
        assertEquals(CallController.STATE_ACTIVE, controller.getCalls().get(1).getState());
        assertEquals("Call: Ann 6505550100", screen());
    }

    @Test
    public void waitingCallEndedDismissesItsDialog() {
        controller.onIncomingCall("Ann", "555", false);
        controller.acceptIncomingAudioCall();
        Dialog dialog = ring(false);
        // Ending the waiting call reaches the surface as onWaitingCallTerminated and closes its
        // dialog.
        controller.onCallEnded(controller.getCalls().get(1).getId());
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unknownCallCancelsTheIncomingCallNotification() {
        controller.onIncomingCall("Ann", "555", false);
        // An id that no call has, 99, still cancels the incoming-call notification, even though
        // Ann's call is still ringing in the controller.
        deliver(new Intent("action_voice_call").putExtra("EXTRA_CALL_ID", 99));
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void selectedCallShowsTheCallScreen() {
        Call call = controller.onIncomingCall("Ann", "555", false);
        // The selected action goes straight to the call screen, with no dialog, even for a ringing
        // call.
        deliver(new Intent("action_voice_call_selected").putExtra("EXTRA_CALL_ID", call.getId()));
        assertEquals("Call: Ann 555", screen());
    }

    @Test
    public void controllerShowsTheTabs() {
        // No idle is needed: the tab requests reach the screen on the calling thread.
        controller.showChatTab();
        assertEquals("Chat", screen());
        controller.showDialpadTab();
        assertEquals("Dialpad", screen());
    }

    // --- calls on other devices (XSI)

    @Test
    public void xsiIntentWithoutCallInfoShowsTheXsiCallScreen() {
        XsiServer.getInstance().addCall("x1", "Cy", "888");
        // Without call_info_extra, the XSI action shows the list of calls on other devices.
        deliver(new Intent("action_xsi_call"));
        assertEquals("Calls on other devices\nCy 888", screen());
    }

    @Test
    public void xsiDialogAcceptsAndRejects() {
        XsiServer.getInstance().addCall("x1", "Cy", "6505550100");
        XsiServer.getInstance().addCall("x2", "Di", "999");
        Dialog dialog = xsiDialog("x1", "Cy", "6505550100");
        // The number is formatted for the default locale's country.
        assertEquals("(650) 555-0100", text(dialog.findViewById(R.id.incoming_call_number)));
        // Answering marks x1 as answered and shows the XSI screen; rejecting x2 removes it,
        // leaving one call.
        click(dialog, R.id.audio_call_answer_layout);
        assertTrue(XsiServer.getInstance().getCalls().get(0).answered);
        assertTrue(screen().startsWith("Calls on other devices"));
        click(xsiDialog("x2", "Di", "999"), R.id.call_reject_layout);
        assertEquals(1, XsiServer.getInstance().getCalls().size());
    }

    @Test
    public void resumeShowsTheXsiCallScreenOnlyWithXsiCalls() {
        // Resuming with no XSI calls leaves the screen empty; with one call, resume shows the XSI
        // screen.
        activityController.pause().resume();
        idle();
        assertEquals("", screen());
        XsiServer.getInstance().addCall("x1", "Cy", "888");
        activityController.pause().resume();
        idle();
        assertEquals("Calls on other devices\nCy 888", screen());
    }

    // --- VoIP mode

    @Test
    public void switchingVoipModeOn() throws InterruptedException {
        // Switching on stores the mode, sets the outgoing call option to 3, registers VoIP push
        // and enables the VoIP connection.
        switchVoipMode();
        assertTrue(VoipModeSettings.isVoipModeEnabled());
        assertEquals(3, CallSettings.getInstance().getOutgoingCallOption());
        assertTrue(PushServer.getInstance().isVoipRegistration());
        assertTrue(controller.getSipConnectionManager().isVoipConnectionEnabled());
    }

    @Test
    public void switchingVoipModeOffOnWifiWithCallThrough() throws InterruptedException {
        // On Wi-Fi, with call-through allowed and UC enabled, switching off sets option 0 and
        // turns VoIP push and the connection off.
        VoipModeSettings.setVoipModeEnabled(true);
        controller.getSipConnectionManager().enableVoipConnection();
        CallSettings.getInstance().setCanCallThrough(true);
        controller.getUCConfiguration().setEnabled(true);
        // A connected Wi-Fi network makes NetworkStatus.isOnWifi true.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        switchVoipMode();
        assertFalse(VoipModeSettings.isVoipModeEnabled());
        assertEquals(0, CallSettings.getInstance().getOutgoingCallOption());
        assertFalse(PushServer.getInstance().isVoipRegistration());
        assertFalse(controller.getSipConnectionManager().isVoipConnectionEnabled());
    }

    @Test
    public void switchingVoipModeOffWithoutCallThrough() throws InterruptedException {
        VoipModeSettings.setVoipModeEnabled(true);
        // Call-through is left at its default of false, so switching off falls back to option 1.
        CallSettings.getInstance().setOutgoingCallOption(3);
        controller.getUCConfiguration().setEnabled(true);
        switchVoipMode();
        assertEquals(1, CallSettings.getInstance().getOutgoingCallOption());
    }

    // --- helpers

    /** A call arrives from the SIP side and its notification is tapped; gives the dialog shown. */
    private Dialog ring(boolean isVideo) {
        controller.onIncomingCall("Ann", "6505550100", isVideo);
        // Incoming-call notifications are posted under id 1, which getNotification reads back.
        deliver(shadowOf(notifications).getNotification(1).contentIntent);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog xsiDialog(String... callInfo) {
        // call_info_extra carries the id, the name and the number, in that order.
        deliver(new Intent("action_xsi_call").putStringArrayListExtra("call_info_extra", new ArrayList<>(Arrays.asList(callInfo))));
        return ShadowDialog.getLatestDialog();
    }

    private void deliver(PendingIntent pendingIntent) {
        // Robolectric keeps the intent a PendingIntent was built with; delivering it sends what a
        // notification tap would send.
        deliver(shadowOf(pendingIntent).getSavedIntent());
    }

    private void deliver(Intent intent) {
        activityController.newIntent(intent);
        // Idling runs the handling the new intent queued.
        idle();
    }

    private void rotate(String qualifiers) {
        // Qualifiers starting with "+" amend the current configuration, so only the orientation
        // changes; configurationChange then reports it to the activity.
        RuntimeEnvironment.setQualifiers(qualifiers);
        activityController.configurationChange();
    }

    private void switchVoipMode() throws InterruptedException {
        // The click starts a thread named handleSwitchVoipMode. Only live threads are listed, so
        // joining each one with that name waits for any switch still running.
        activity.findViewById(R.id.voip_mode).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("handleSwitchVoipMode")) {
                thread.join();
            }
        }
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private String screen() {
        return text(activity.findViewById(R.id.main_screen));
    }

    private static String text(View view) {
        // trim drops edge whitespace, such as a trailing newline, so empty views compare as "".
        return ((TextView) view).getText().toString().trim();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including runOnUiThread posts and handler
        // messages.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
