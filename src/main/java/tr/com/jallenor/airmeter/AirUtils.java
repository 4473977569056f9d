package tr.com.jallenor.airmeter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers shared by the screens.
 */
public final class AirUtils {
    private AirUtils() {
    }

    /**
     * Tells whether the device has a connected network.
     * @param context context to reach the connectivity service with.
     * @return true if a network is connected.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
