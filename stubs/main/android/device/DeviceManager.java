package android.device;

/**
 * Stand-in for a POS vendor's system service (android.device), present only on its devices:
 * gives this host's fixed device id.
 */
public class DeviceManager {
    public String getDeviceId() {
        return "UROVO202300000001";
    }
}
