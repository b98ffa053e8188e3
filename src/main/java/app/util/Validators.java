package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Checks of what the user types, and the phone numbers that the screens dial (dialNumber).
 */
public class Validators {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE_PHONE = Pattern.compile("1[3-9]\\d{9}");

    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE_PHONE.matcher(phone.trim()).matches();
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dialNumber(String number, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }
}
