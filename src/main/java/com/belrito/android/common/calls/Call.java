/*
 * Mutable record of one call. The id is fixed when the call is created. The display name and
 * number, the state (CallController's STATE_ values) and the video flag change as the controller
 * updates, answers or holds the call.
 */
package com.belrito.android.common.calls;

public class Call {

    /**
     * The key in the controller's map and the EXTRA_CALL_ID value carried by notification intents.
     */
    private final int id;
    private String displayName;
    private String displayNumber;
    private int state;
    private boolean video;

    public Call(int id, String displayName, String displayNumber, int state, boolean video) {
        this.id = id;
        this.displayName = displayName;
        this.displayNumber = displayNumber;
        this.state = state;
        this.video = video;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayInfo(String displayName, String displayNumber) {
        this.displayName = displayName;
        this.displayNumber = displayNumber;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
