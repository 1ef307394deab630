/*
 * Subclasses choose the messages worth keeping in storeMessage and handle messages in
 * processMessage; while paused, messages that are not kept are dropped.
 */
package com.belrito.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-looper Handler that, while paused, holds the messages for which storeMessage is true
 * and sends them on when resumed.
 */
public abstract class PauseHandler extends Handler {

    private final List<Message> heldMessages = new ArrayList<>();
    private boolean paused;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        // Each held message is sent back onto the queue in arrival order, so it is handled on a
        // later loop turn, not inside resume.
        while (!heldMessages.isEmpty()) {
            sendMessage(heldMessages.remove(0));
        }
    }

    @Override
    public final void handleMessage(Message message) {
        if (!paused) {
            processMessage(message);
        } else if (storeMessage(message)) {
            // A copy is kept because the looper recycles the original after handleMessage returns.
            heldMessages.add(Message.obtain(message));
        }
    }

    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);
}
