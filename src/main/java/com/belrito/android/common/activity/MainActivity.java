/*
 * Hands every lifecycle event and new intent to an IncomingCallSurface. It implements the host
 * callbacks by writing plain text: the screen view names the tab or call being shown, and the
 * calls view lists the controller's calls, one per line. The VoIP checkbox starts from the stored
 * setting and passes each click to the surface.
 */
package com.belrito.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.calls.xsi.XsiServer;
import com.belrito.android.common.settings.VoipModeSettings;

import org.belrito.app.ui.R;

/** The launcher activity: one plain screen that names what is shown, the current calls and the VoIP mode control. */
public class MainActivity extends Activity implements CallActivityHost {

    private IncomingCallSurface surface;
    private TextView screenView;
    private TextView callsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        screenView = findViewById(R.id.main_screen);
        callsView = findViewById(R.id.main_calls);
        CheckBox voipMode = findViewById(R.id.voip_mode);
        // The lambda reads the surface field at click time, after onCreate has assigned it, so the
        // listener can be set before the surface exists.
        voipMode.setChecked(VoipModeSettings.isVoipModeEnabled());
        voipMode.setOnClickListener(view -> surface.handleSwitchVoipMode());
        surface = new IncomingCallSurface(this);
        // The starting intent goes through the same path as later ones, because onNewIntent only
        // covers intents that arrive after creation.
        surface.onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        surface.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        surface.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surface.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        surface.onConfigurationChanged(newConfig);
    }

    @Override
    public void refreshCalls() {
        // Posted to the UI thread because controller listeners run on whatever thread drives the
        // controller; runOnUiThread runs the code at once when already on it. With no calls the
        // text becomes empty.
        runOnUiThread(() -> {
            StringBuilder text = new StringBuilder();
            // getCalls returns a copy, so this loop does not hold the controller lock while it
            // builds the text.
            for (Call call : CallController.getInstance().getCalls()) {
                text.append(call.getDisplayName()).append(' ').append(call.getDisplayNumber()).append('\n');
            }
            callsView.setText(text);
        });
    }

    @Override
    public void showChatTab() {
        screenView.setText(R.string.chat_tab);
    }

    @Override
    public void showDialpadTab() {
        screenView.setText(R.string.dialpad_tab);
    }

    @Override
    public void showCallScreen(Call call, boolean selected) {
        screenView.setText(getString(R.string.call_screen, call.getDisplayName(), call.getDisplayNumber()));
    }

    @Override
    public void showXsiCallScreen() {
        // A header line followed by one line per XSI call, for example "Calls on other devices\nCy
        // 888".
        StringBuilder text = new StringBuilder(getString(R.string.xsi_call_screen));
        for (XsiServer.XsiCall call : CallController.getInstance().getXsiCallManager().getCalls()) {
            text.append('\n').append(call.displayName).append(' ').append(call.displayNumber);
        }
        screenView.setText(text);
    }

    @Override
    public void showCallHistory() {
        screenView.setText(R.string.call_history);
    }
}
