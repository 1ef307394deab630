/*
 * Shows the incoming-call and waiting-call dialogs and sets the lock-screen flags for a hosting
 * activity, which every screen-changing path casts to CallActivityHost. It registers with the
 * CallController singleton for call updates. It turns delivered intents into dialogs or call
 * screens and sends dialog and Bluetooth button presses back to CallController or its
 * XsiCallManager. Dismissals and call-screen switches go as numbered messages through a
 * PauseHandler, which the host's onPause pauses and onResume resumes. The incomingDialog,
 * incomingCall and waitingDialog fields are shared by the intent handler, the button listeners and
 * the handler callbacks. It also toggles VoIP mode and re-derives the outgoing call option.
 */
package com.belrito.android.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.calls.TriggerXsiCallControlUiListener;
import com.belrito.android.common.calls.controller.ActiveCallsUpdateListener;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.calls.xsi.XsiCallManager;
import com.belrito.android.common.network.NetworkStatus;
import com.belrito.android.common.push.PushRegistration;
import com.belrito.android.common.settings.VoipModeSettings;
import com.belrito.android.logging.Logger;
import com.belrito.android.util.NumberUtils;
import com.belrito.android.util.PauseHandler;
import com.belrito.android.util.ThreadUtils;

import org.belrito.app.ui.R;

import java.util.ArrayList;

/**
 * The activity given to the constructor must implement CallActivityHost, because
 * updateCurrentCalls, the handler and several intent branches cast it unchecked and would throw
 * ClassCastException otherwise.
 */
public class IncomingCallSurface implements ActiveCallsUpdateListener {

    private static final String TAG = Logger.tag(IncomingCallSurface.class);

    /**
     * Dialog for the current ringing call, or null when none is open. Each new ringing intent
     * dismisses and replaces it, and every button and the termination message set it back to null.
     */
    Dialog incomingDialog;
    /**
     * Call shown in incomingDialog, matched with equals in onCallInfoUpdated. It is set before the
     * dialog is built and cleared by each of its three buttons.
     */
    Call incomingCall;
    /**
     * Shared by the waiting-call dialog and the XSI call dialog; assigning a new dialog here does
     * not dismiss the one held before.
     */
    private Dialog waitingDialog;

    Activity activity;

    /**
     * Registration happens at construction, so listener callbacks can arrive before onResume has
     * run.
     */
    public IncomingCallSurface(Activity activity) {
        this.activity = activity;
        CallController.getInstance().addActiveCallsUpdateListener(this);
    }

    @Override
    public void onCallInfoUpdated(Call call) {
        Logger.debug(TAG, "[surfaces][lookup] onCallInfoUpdated displayName: " + call.getDisplayName());
        if (incomingDialog != null && incomingDialog.isShowing()) {
            // The dialog is copied to a final local so the posted runnable edits the dialog seen
            // here, even if the field is replaced or nulled before it runs.
            final Dialog dialog = incomingDialog;
            Logger.debug(TAG, "[surfaces][lookup] onCallInfoUpdated incommingCall is showing ");
            if (call.equals(incomingCall)) {
                // The text views are changed inside runOnUiThread, so this callback can be invoked
                // from any thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "[surfaces][lookup] onCallInfoUpdated onUI displayName: " + call.getDisplayName());
                        TextView nameView = dialog.findViewById(R.id.incoming_call_name);
                        nameView.setText(call.getDisplayName());
                        TextView numberView = dialog.findViewById(R.id.incoming_call_number);
                        numberView.setText(call.getDisplayNumber());
                    }
                });
            }
        }
    }

    @Override
    public void onWaitingCallTerminated() {
        // Dismissal is queued as message 21 instead of done here, so it runs in processMessage
        // under the handler's pause and resume.
        Message msg = handler.obtainMessage(21);
        handler.sendMessage(msg);
    }

    @Override
    public void onIncomingCallTerminated() {
        // Queued as message 19; processMessage dismisses and clears incomingDialog there.
        Message msg = handler.obtainMessage(19);
        handler.sendMessage(msg);
    }

    @Override
    public void onAnswerCallViaBluetooth() {
        // A Bluetooth answer acts like a tap on the audio answer button of the showing dialog, so
        // it runs the same listener as a touch. The incoming dialog is checked before the waiting
        // dialog.
        if (incomingDialog != null && incomingDialog.isShowing()) {
            View audioCallAnswerView = incomingDialog.findViewById(R.id.audio_call_answer_layout);
            postClick(audioCallAnswerView);
        } else if (waitingDialog != null && waitingDialog.isShowing()) {
            View audioCallAnswerView = waitingDialog.findViewById(R.id.audio_call_answer_layout);
            postClick(audioCallAnswerView);
        }
    }

    @Override
    public void onDeclineCallViaBluetooth() {
        // Same path as Bluetooth answer, but it taps the reject layout, which runs the decline
        // listener bound in onNewIntent.
        if (incomingDialog != null && incomingDialog.isShowing()) {
            View rejectCallView = incomingDialog.findViewById(R.id.call_reject_layout);
            postClick(rejectCallView);
        } else if (waitingDialog != null && waitingDialog.isShowing()) {
            View rejectCallView = waitingDialog.findViewById(R.id.call_reject_layout);
            postClick(rejectCallView);
        }
    }

    @Override
    public void updateCurrentCalls() {
        // let's clear the screen flags if there are no calls
        if (!CallController.getInstance().isCurrentlyCalling()) {
            Logger.debug(TAG, "clearInCallFlags()");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        activity.setTurnScreenOn(false);
                        activity.setShowWhenLocked(false);
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
                    }
                }
            });
        }

        ((CallActivityHost) activity).refreshCalls();
    }

    @Override
    public void showChatTab() {
        ((CallActivityHost) activity).showChatTab();
    }

    @Override
    public void showDialpadTab() {
        ((CallActivityHost) activity).showDialpadTab();
    }

    @Override
    public void hideDialpadTab() {
    }

    /**
     * Each message code picks one action in processMessage: 17 shows the call screen for the call
     * id in arg1, 19 dismisses the incoming dialog, 21 dismisses the waiting dialog, and 23 shows
     * the XSI call screen.
     */
    private PauseHandler handler = new PauseHandler() {
        @Override
        protected final boolean storeMessage(Message message) {
            return true;
        }

        @Override
        protected final void processMessage(Message message) {
            if (message.what == 17) {
                Logger.debug(TAG, "[surfaces] handleOngoingCallHandler " + message.arg1);

                // The id comes from handleOngoingCall. If the call has gone by the time the
                // message runs, getCall gives null and nothing is shown.
                Call call = CallController.getInstance().getCall(message.arg1);

                if(call != null){
                    //make sure screen flags are set
                    setInCallFlags();
                    ((CallActivityHost) activity).showCallScreen(call, false);
                }
            } else if (message.what == 19) {
                Logger.debug(TAG, "[surfaces] onIncomingCallTerminated");
                // The isShowing check only logs. The dialog is dismissed and the field nulled
                // whether or not it is visible.
                if (incomingDialog != null) {
                    Logger.debug(TAG, "[surfaces] has incoming dialog");
                    if (incomingDialog.isShowing()) {
                        Logger.debug(TAG, "[surfaces] is showing dialog");
                    }
                    incomingDialog.dismiss();
                    incomingDialog = null;
                }
            } else if (message.what == 21) {
                Logger.debug(TAG, "[surfaces] onWaitingCallTerminated");
                // Same steps as message 19, but for waitingDialog, which may hold either a
                // waiting-call dialog or an XSI dialog.
                if (waitingDialog != null) {
                    Logger.debug(TAG, "[surfaces] has waiting dialog");
                    if (waitingDialog.isShowing()) {
                        Logger.debug(TAG, "[surfaces] is showing dialog");
                    }
                    waitingDialog.dismiss();
                    waitingDialog = null;
                }
            } else if (message.what == 23) {
                XsiCallManager xsiCallManager = CallController.getInstance().getXsiCallManager();
                // The XSI screen opens only if the manager still reports a call when the message
                // is processed.
                if (xsiCallManager.hasCall()) {
                    ((CallActivityHost) activity).showXsiCallScreen();
                }
            }
        }
    };

    public final void onResume() {
        // The handler is resumed first, so messages queued while paused, such as a dismissal or a
        // call-screen switch, are processed as the activity comes back.
        handler.resume();

        XsiCallManager xsiCallManager = CallController.getInstance().getXsiCallManager();
        if (xsiCallManager != null) {
            // The trigger listener must be set before initXsiCallLogic, because onExistingXsiCalls
            // on that listener is what posts message 23.
            xsiCallManager.setTriggerUIListener(triggerUiListener);
            xsiCallManager.initXsiCallLogic();
        }

        // Flags and the host's call list are brought in line with the calls that exist on resume.
        updateCurrentCalls();
    }

    public final void onPause() {
        // After pause, the handler's queued messages wait until onResume; the trigger listener is
        // also removed, so XSI triggers are not received here until onResume sets it again.
        handler.pause();

        XsiCallManager xsiCallManager = CallController.getInstance().getXsiCallManager();
        if (xsiCallManager != null) {
            xsiCallManager.removeTriggerUIListener();
        }
    }

    /**
     * Handles an intent delivered to the hosting activity.
     * 
     * For action_voice_call a ringing call shows the incoming call dialog, a waiting call
     * shows the waiting call dialog and any other call is brought to front.
     * 
     * For action_voice_call_selected the selected call is brought to front.
     * 
     * For action_xsi_call the XSI call screen is shown, or a dialog for the call
     * described by the call info extra.
     */
    public final void onNewIntent(Intent intent) {
        String action = intent.getAction();
        // A null or empty action is ignored entirely.
        if (!TextUtils.isEmpty(action)) {
            Logger.info(TAG, "MainActivity onNewIntent this=" + this + ";action=" + action);

            if ("action_voice_call".equals(action)) {
                // -1 marks a missing call id extra. In that case, and when the id matches no call,
                // only the incoming-call notification is cancelled.
                final int id = intent.getIntExtra("EXTRA_CALL_ID", -1);
                if (id != -1) {
                    // setIntent makes later getIntent calls on the activity return this intent.
                    activity.setIntent(intent);
                    Call call = CallController.getInstance().getCall(id);
                    if (call != null) {
                        int callState = call.getState();
                        // Video is offered only if the call is video and video is enabled. For a
                        // video call with video disabled, isVideo is false, so the dialog says
                        // incoming call and hides the video button.
                        final boolean isVideo = call.isVideo() && CallController.getInstance().isVideoEnabled();
                        // A ringing call shows the incoming call dialog, a waiting call shows the
                        // waiting call dialog, and any other state goes straight to the call screen.
                        if (callState == CallController.STATE_RINGING) {
                            // incomingCall is set before the dialog exists, so onCallInfoUpdated
                            // can match it once the dialog is showing.
                            incomingCall = call;
                            final CallController controller = CallController.getInstance();
                            // Flags are set before show so the dialog can turn the screen on and
                            // appear over the lock screen.
                            setInCallFlags();

                            // A previous incoming dialog is dismissed first, so at most one
                            // incoming dialog is referenced at a time.
                            if (incomingDialog != null) {
                                incomingDialog.dismiss();
                                incomingDialog = null;
                            }

                            View view = inflateIncomingCallView();
                            incomingDialog = createIncomingCallDialog(view);

                            if (incomingDialog != null) {
                                incomingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                        // Only key-down events of the volume keys go to the
                                        // controller, and its result tells the dialog whether the
                                        // key was consumed. Other keys return false and keep the
                                        // dialog's default handling.
                                        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                                            return controller.handleVolumeUpDownButtons();
                                        }

                                        return false;
                                    }
                                });

                                bindCallDialog(
                                        isVideo,
                                        call.getDisplayName(),
                                        call.getDisplayNumber(),
                                        view,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Each button first clears incomingCall and
                                                // dismisses the dialog. After that, later info
                                                // updates and termination messages find nothing to
                                                // act on.
                                                incomingCall = null;
                                                if (incomingDialog != null) {
                                                    incomingDialog.dismiss();
                                                    incomingDialog = null;
                                                }

                                                controller.acceptIncomingAudioCall();

                                                // The call screen is opened through message 17
                                                // instead of directly.
                                                handleOngoingCall(id);
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                incomingCall = null;
                                                if (incomingDialog != null) {
                                                    incomingDialog.dismiss();
                                                    incomingDialog = null;
                                                }

                                                controller.acceptIncomingVideoCall();

                                                handleOngoingCall(id);
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                incomingCall = null;
                                                if (incomingDialog != null) {
                                                    incomingDialog.dismiss();
                                                    incomingDialog = null;
                                                }

                                                // Declining opens no call screen.
                                                controller.declineIncomingCall();
                                            }
                                        });

                                if (incomingDialog != null) {
                                    incomingDialog.show();
                                }
                            }
                        } else if (callState == CallController.STATE_WAITING) {
                            // The listeners below dismiss the local dialog, not the field, so each
                            // button closes its own dialog even after waitingDialog is replaced.
                            final View view = inflateIncomingCallView();
                            final IncomingCallDialog dialog = createIncomingCallDialog(view);
                            waitingDialog = dialog;

                            bindCallDialog(
                                    isVideo,
                                    call.getDisplayName(),
                                    call.getDisplayNumber(),
                                    view,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            // The first argument is false for the audio button and
                                            // true for the video button, with the same call id.
                                            CallController.getInstance().acceptWaitingCall(false, id);

                                            handleOngoingCall(id);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            CallController.getInstance().acceptWaitingCall(true, id);

                                            handleOngoingCall(id);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            CallController.getInstance().declineIncomingCall();
                                        }
                                    });

                            waitingDialog.show();
                        } else {
                            // Any state other than ringing or waiting goes to the call screen
                            // without a dialog.
                            handleOngoingCall(id);
                        }
                    } else {
                        CallController.getInstance().getAppNotificationManager().cancelIncomingCallNotification();
                    }
                } else {
                    CallController.getInstance().getAppNotificationManager().cancelIncomingCallNotification();
                }
            } else if ("action_voice_call_selected".equals(action)) {
                int id = intent.getIntExtra("EXTRA_CALL_ID", -1);
                if (id != -1) {
                    activity.setIntent(intent);
                    Call call = CallController.getInstance().getCall(id);
                    if (call != null) {
                        // make sure all screen flags are set
                        setInCallFlags();
                        ((CallActivityHost) activity).showCallScreen(call, true);
                    }
                }
            } else if ("action_xsi_call".equals(action)) {
                activity.setIntent(intent);

                // Without the extra, only the XSI call screen opens. With it, elements 0, 1 and 2
                // are read as call id, name and number. A list shorter than three throws
                // IndexOutOfBoundsException.
                ArrayList<String> callInfo = intent.getStringArrayListExtra("call_info_extra");
                if (callInfo == null) {
                    ((CallActivityHost) activity).showXsiCallScreen();
                } else {
                    final String callId = callInfo.get(0);
                    String displayName = callInfo.get(1);
                    String displayNumber = callInfo.get(2);

                    final View view = inflateIncomingCallView();
                    final IncomingCallDialog dialog = createIncomingCallDialog(view);
                    waitingDialog = dialog;

                    // isVideo is false and the video listener is null, so the video button is
                    // invisible and the dialog offers only accept and decline.
                    bindCallDialog(
                            false,
                            displayName,
                            NumberUtils.formatNumber(displayNumber),
                            view,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // The XSI screen is opened right after accepting, not through
                                    // the handler.
                                    CallController.getInstance().getXsiCallManager().acceptWaitingCall(activity, callId);
                                    ((CallActivityHost) activity).showXsiCallScreen();
                                }
                            },
                            null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    CallController.getInstance().getXsiCallManager().declineIncomingCall(callId);
                                }
                            });

                    waitingDialog.show();
                }
            } else if ("action_voicemail".equals(action)) {
                // Voicemail opens the dialpad tab through the host.
                showDialpadTab();
            } else if ("action_missed_calls".equals(action)) {
                ((CallActivityHost) activity).showCallHistory();
                // Missed calls open the call history and clear the missed-call notification.
                CallController.getInstance().getAppNotificationManager().cancelMissedCallsNotification();
            }
        }
    }

    public final void onConfigurationChanged(Configuration newConfig) {
        // Only phones re-lay out; tablets keep the layout orientation. Only dialogs that are
        // showing change, and orientations other than landscape or portrait leave them as they
        // are.
        if (!CallController.getInstance().isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setDialogOrientation(waitingDialog, LinearLayout.HORIZONTAL);
                setDialogOrientation(incomingDialog, LinearLayout.HORIZONTAL);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                setDialogOrientation(waitingDialog, LinearLayout.VERTICAL);
                setDialogOrientation(incomingDialog, LinearLayout.VERTICAL);
            }
        }
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. On O_MR1 and later it uses the
     * Activity setters for screen-on and show-when-locked; before that, window flags. The
     * cheek-press window flag is added on both.
     */
    public final void setInCallFlags() {
        Logger.debug(TAG, "setInCallFlags()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    activity.setTurnScreenOn(true);
                    activity.setShowWhenLocked(true);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
                }
            }
        });
    }

    private static void setDialogOrientation(Dialog dialog, int orientation) {
        // A null or hidden dialog is skipped. A showing one must contain incomingcall_call_layout,
        // or setOrientation runs on null.
        if (dialog != null && dialog.isShowing()) {
            LinearLayout callLayout = dialog.findViewById(R.id.incomingcall_call_layout);
            callLayout.setOrientation(orientation);
        }
    }

    private View inflateIncomingCallView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the dialog's content view is its own root.
        View view = inflater.inflate(R.layout.incoming_call, null);

        // A new dialog on a phone in landscape starts horizontal, matching what
        // onConfigurationChanged applies on rotation. Otherwise the layout's own orientation is
        // kept.
        if (!CallController.getInstance().isTablet() && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout callLayout = view.findViewById(R.id.incomingcall_call_layout);
            callLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        return view;
    }

    private IncomingCallDialog createIncomingCallDialog(View view) {
        // The builder wraps the inflated view as content. The caller binds texts and listeners and
        // decides when to show.
        IncomingCallDialog.Builder incomingCallBuilder = new IncomingCallDialog.Builder(activity);
        incomingCallBuilder.contentLayout().setContentView(view);

        return incomingCallBuilder.create();
    }

    private TriggerXsiCallControlUiListener triggerUiListener = new TriggerXsiCallControlUiListener() {
        @Override
        public void onExistingXsiCalls() {
            // Message 23 is posted, so the XSI screen is shown only while the handler is
            // processing messages.
            Message msg = handler.obtainMessage(23);
            handler.sendMessage(msg);
        }
    };

    private void handleOngoingCall(int id) {
        Logger.debug(TAG, "[surfaces] handleOngoingCall " + id);
        Message msg = handler.obtainMessage(17);
        // The call id rides in arg1 and is looked up again when message 17 is processed.
        msg.arg1 = id;
        handler.sendMessage(msg);
    }

    private static void bindCallDialog(final boolean isVideo, String displayName, String displayNumber, View dialogView,
            View.OnClickListener audioOnClickListener,
            View.OnClickListener videoOnClickListener,
            View.OnClickListener rejectOnClickListener) {
        ImageView avatarView = dialogView.findViewById(R.id.incoming_call_avatar);
        // The avatar is loaded by the controller from the same name and number shown as text.
        CallController.getInstance().displayProfileImage(displayName, displayNumber, avatarView);

        TextView name = dialogView.findViewById(R.id.incoming_call_name);
        name.setText(displayName);

        TextView number = dialogView.findViewById(R.id.incoming_call_number);
        number.setText(displayNumber);

        TextView incomingCallTextView = dialogView.findViewById(R.id.incoming_call_text);
        if (isVideo) {
            incomingCallTextView.setText(R.string.incoming_video_call);
        } else {
            incomingCallTextView.setText(R.string.incoming_call);
        }

        RelativeLayout audioCallAnswerLayout = dialogView.findViewById(R.id.audio_call_answer_layout);
        ImageView audioCallImgView = audioCallAnswerLayout.findViewById(R.id.incoming_call_button_image);
        audioCallImgView.setImageResource(R.drawable.incomingcall_voice_regular);

        TextView audioAnswerView = audioCallAnswerLayout.findViewById(R.id.incoming_call_button_text);
        // For a video call the audio button is labelled as the audio-only choice; for a voice call
        // it is plain accept.
        if (isVideo) {
            audioAnswerView.setText(R.string.btn_call_accept_audio_value);
        } else {
            audioAnswerView.setText(R.string.accept);
        }

        audioCallAnswerLayout.setOnClickListener(audioOnClickListener);

        RelativeLayout videoCallAnswerLayout = dialogView.findViewById(R.id.video_call_answer_layout);
        ImageView videoCallImgView = videoCallAnswerLayout.findViewById(R.id.incoming_call_button_image);
        videoCallImgView.setImageResource(R.drawable.incomingcall_video_regular);
        TextView videoAnswerView = videoCallAnswerLayout.findViewById(R.id.incoming_call_button_text);
        videoAnswerView.setText(R.string.btn_call_accept_video_value);

        videoCallAnswerLayout.setOnClickListener(videoOnClickListener);

        // INVISIBLE rather than GONE keeps the hidden video button's space, so the other buttons
        // stay in place.
        if (!isVideo) {
            videoCallAnswerLayout.setVisibility(View.INVISIBLE);
        }

        final RelativeLayout callRejectLayout = dialogView.findViewById(R.id.call_reject_layout);
        // Passing a null listener for any of the three buttons leaves that button with no click
        // action.
        callRejectLayout.setOnClickListener(rejectOnClickListener);
    }

    public final void handleSwitchVoipMode() {
        // on the main thread the switch runs on a worker thread
        if (ThreadUtils.isMainThread()) {
            new Thread("handleSwitchVoipMode") {
                @Override
                public void run() {
                    applyVoipMode();
                }
            }.start();
        } else {
            // Off the main thread the switch runs in the caller's thread and blocks it until
            // registration and the connection change return.
            applyVoipMode();
        }
    }

    private static void applyVoipMode() {
        // Mutate VoIP mode
        final boolean enabledVoipMode = !VoipModeSettings.isVoipModeEnabled();
        VoipModeSettings.setVoipModeEnabled(enabledVoipMode);

        Logger.debug(TAG, "VoIP mode enabled: " + enabledVoipMode);

        // Push registration runs again after the flag is stored, for both directions.
        PushRegistration.register();

        CallSettings callSettings = CallSettings.getInstance();
        if (enabledVoipMode) {
            // Set outgoing call option
            callSettings.setOutgoingCallOption(3);

            CallController.getInstance().getSipConnectionManager().enableVoipConnection();
        } else {
            // Set outgoing call option
            if (NetworkStatus.isOnWifi() && callSettings.canCallThrough() && CallController.getInstance().getUCConfiguration().isEnabled()) {
                callSettings.setOutgoingCallOption(0);
            } else {
                callSettings.setOutgoingCallOption(1);
            }

            CallController.getInstance().getSipConnectionManager().disableVoipConnection();
        }
    }

    private void postClick(final View view) {
        // A null view, such as a button missing from the layout, is ignored. Otherwise the click
        // is queued on the view's message queue, so the listener runs later on the UI thread.
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.performClick();
                }
            });
        }
    }

}
