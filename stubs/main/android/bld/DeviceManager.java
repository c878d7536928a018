package android.bld;

/**
 * Stand-in for a terminal vendor's system service (android.bld), present only on its devices:
 * gives this host's fixed serial.
 */
public class DeviceManager {
    public String getSN() {
        return "BLD20230000000001";
    }
}
