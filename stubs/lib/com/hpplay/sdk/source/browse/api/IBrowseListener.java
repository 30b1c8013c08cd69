// Stand-in for the cast SDK's browse callback: code 1 = device list, -1 = browse refused, 3 = no network.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    void onBrowse(int code, List<LelinkServiceInfo> list);
}
