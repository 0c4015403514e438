package drataren.workmates.shared.model;

/**
 * A request shown on the debug screen.
 */
public class DebugModel {
    public String url;
    public String data;
    public int responseCode;
}
