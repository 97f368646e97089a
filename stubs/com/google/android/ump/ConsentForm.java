// Stand-in for Google's consent SDK (not served): the listener of a form's closing.
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
