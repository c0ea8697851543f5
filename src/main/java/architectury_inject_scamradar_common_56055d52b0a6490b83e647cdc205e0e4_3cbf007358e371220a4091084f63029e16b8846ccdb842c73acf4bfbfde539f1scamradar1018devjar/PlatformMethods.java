/*
 * Reports the loader this build targets by returning a fixed platform identifier string.
 */
package architectury_inject_scamradar_common_56055d52b0a6490b83e647cdc205e0e4_3cbf007358e371220a4091084f63029e16b8846ccdb842c73acf4bfbfde539f1scamradar1018devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
