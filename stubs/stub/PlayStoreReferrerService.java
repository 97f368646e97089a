// Stand-in for the Play Store's install referrer service (not to be had): the binder that the install
// referrer client binds to, answering the referrer and timestamps that a run gives it.
package stub;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;
    private final long clickSeconds;
    private final long installBeginSeconds;

    public PlayStoreReferrerService(String referrer, long clickSeconds, long installBeginSeconds) {
        this.referrer = referrer;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
    }

    /** The client's one call: asks for the referrer of the package that the request names. */
    @Override
    public Bundle c(Bundle request) {
        // The request is never read: every package gets this answer, where the Play Store answers
        // for the package named.
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        answer.putLong("referrer_click_timestamp_seconds", clickSeconds);
        answer.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        return answer;
    }
}
