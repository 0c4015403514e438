package drataren.workmates.shared.store;

/**
 * A store told when the device's network goes on or off.
 */
public interface NetworkStore {
    void onNetworkTurnOn();

    void onNetworkTurnOff();
}
