/*
 * Host fidelity for Robolectric only (test class path): Robolectric's ShadowWebView empties the
 * whole back/forward list on clearHistory(), while a device's WebView keeps the current page.
 * This shadow keeps it, so NoticeActivity runs as on a phone.
 */
package hostshadows;

import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowDeviceWebView extends ShadowWebView {

    @Override
    @Implementation
    protected void clearHistory() {
        WebHistoryItem current = copyBackForwardList().getCurrentItem();
        super.clearHistory();
        if (current != null) {
            pushEntryToHistory(current.getUrl());
        }
    }
}
