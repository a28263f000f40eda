package app.track.event;

/** Names of the analytics events the business model settings record (switching the ordering mode). */
public final class ZhugeEvent {
    public static final String SWITCH_HOLD_MODE = "switch_hold_mode";
    public static final String SWITCH_TABLE_MODE = "switch_table_mode";
    public static final String SWITCH_NEW_TABLE_MODE = "switch_new_table_mode";

    private ZhugeEvent() {
    }
}
