// Stand-in for Acp's AcpListener (com.mylhyl:acp, not served): only the members the app calls.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
