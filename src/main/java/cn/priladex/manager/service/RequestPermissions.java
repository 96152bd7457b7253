/*
 * Asks the user at runtime, through RxPermissions, for a fixed list of five permissions and
 * reports the joint outcome on RxBus. permissionHelper(activity) must run first: it builds the
 * list once, rebinds RxPermissions when the activity changes and returns a fresh Helper.
 * requestAll() sends one request per listed permission. Each answer updates the shared result
 * code, and check() counts answers, posting GRANTED or REFUSE under the Permission tag once all
 * have answered. All state is static and shared by every Helper, and dispose() resets it and
 * cancels the pending subscriptions.
 */
package cn.priladex.manager.service;

import android.app.Activity;

import cn.priladex.avd.Tlog;
import cn.priladex.manager.bean.RxBusMsgObj;
import cn.priladex.manager.util.RxBus;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestPermissions {
    private static Activity activity;
    private static PermissionRequestCallback callback;
    private static RxPermissions rxPermissions;
    private static Helper helper;
    /**
     * Number of answers received in the current requestAll() round; check() resets it to 0 once
     * the round completes.
     */
    private static int permissionNum;
    private static List<String> permissionList;
    /**
     * Starts as REFUSE. A grant sets it to GRANTED only when every listed permission is granted; a
     * refusal or a no-longer-ask answer overwrites it.
     */
    private static RequestPermissions.PermissionCode isGranted = RequestPermissions.PermissionCode.REFUSE;
    /**
     * Final and shared by all requests. clear() in dispose() disposes the subscriptions, but the
     * set stays usable for later requests.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();

    private RequestPermissions() {
    }

    public static RequestPermissions getInstance() {
        return RequestPermissions.Builder.INSTANCE;
    }

    public static RequestPermissions.Helper permissionHelper(Activity activity) {
        // The list is built only on the first call and dispose() does not clear it, so it lasts
        // for the process.
        if (null == permissionList) {
            permissionList = new ArrayList<>();
            permissionList.add("android.permission.CAMERA");
            permissionList.add("android.permission.RECORD_AUDIO");
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            permissionList.add("android.permission.READ_PHONE_STATE");
        }

        // Compared by reference: passing the same activity keeps the existing RxPermissions, and a
        // different one replaces it.
        if (RequestPermissions.activity != activity) {
            RequestPermissions.activity = activity;
            rxPermissions = new RxPermissions(activity);
        }

        // A new Helper on each call, but every Helper reads and writes the same static fields.
        helper = new RequestPermissions.Helper();

        return helper;
    }

    public void dispose() {
        activity = null;
        callback = null;
        rxPermissions = null;
        helper = null;

        permissionNum = 0;
        isGranted = RequestPermissions.PermissionCode.REFUSE;

        disposables.clear();

        LogHelper.getInstance().appendLog("┣   cn.priladex.manager.service :: RequestPermissions.dispose()");
    }

    /**
     * Returns the last stored code; it is REFUSE until a round has granted everything.
     */
    public RequestPermissions.PermissionCode isGranted() {
        return isGranted;
    }

    public static class Helper {

        public Helper() {
        }

        // Counts finished requests and posts the overall result once every permission has answered
        private void check() {
            ++RequestPermissions.permissionNum;

            // With five permissions, the fifth answer posts the result. The counter resets to 0 so
            // the next round starts clean.
            if (RequestPermissions.permissionNum == RequestPermissions.permissionList.size()) {
                RequestPermissions.permissionNum = 0;

                // NO_LONGER_ASK is posted as REFUSE too; only a full grant posts GRANTED.
                if (RequestPermissions.isGranted == RequestPermissions.PermissionCode.GRANTED) {
                    RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Permission, RequestPermissions.PermissionCode.GRANTED));
                } else {
                    RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Permission, RequestPermissions.PermissionCode.REFUSE));
                }

            }
        }

        /**
         * Recreates RxPermissions when it was cleared while an activity is still held, and
         * otherwise returns the current instance.
         */
        private RxPermissions objCheck() {
            if (null == RequestPermissions.rxPermissions && null != RequestPermissions.activity) {
                RequestPermissions.rxPermissions = new RxPermissions(RequestPermissions.activity);
            }

            return RequestPermissions.rxPermissions;
        }

        public boolean isGranted(String permissionName) {
            objCheck();

            return RequestPermissions.rxPermissions.isGranted(permissionName);
        }

        /**
         * Stops at the first permission not granted; an empty list returns true.
         */
        public boolean isGranted(List<String> permissions) {
            objCheck();

            for (String permission : permissions) {
                if (!RequestPermissions.rxPermissions.isGranted(permission)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Each name is requested separately with the same callback, so the callback fires once per
         * name; no names means no request.
         */
        public void request(RequestPermissions.PermissionRequestCallback callback, String... permissions) {
            for (String permission : permissions) {
                request(permission, callback);
            }

        }

        public void request(final String permissionName, final PermissionRequestCallback callback) {
            // Every request is kept in the shared set, so dispose() cancels each subscription.
            RequestPermissions.disposables.add(objCheck()
                    .requestEach(new String[]{permissionName})
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            // requestEach emits one Permission per requested name, carrying its
                            // granted and rationale flags.
                            if (permission.granted) {
                                // Checks the whole list, not only this permission, so one grant
                                // among five does not mark the set as GRANTED.
                                if (Helper.this.isGranted(RequestPermissions.permissionList)) {
                                    RequestPermissions.isGranted = RequestPermissions.PermissionCode.GRANTED;
                                }

                                // The write-storage grant gets its own RxBus event, posted even
                                // when no callback is given.
                                if (permission.name.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Permission_Write_External_Storage));
                                }
                            }

                            // Three outcomes: granted; denied while the rationale may still be
                            // shown (refused); denied without rationale (no longer ask).
                            if (null != callback) {
                                if (permission.granted) {
                                    Tlog.d("RequestPermissions", permission.name + " ->  granted");
                                    callback.onGranted(permission.name);
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    Tlog.d("RequestPermissions", permission.name + " ->  refused");
                                    callback.onRefused(permission.name);
                                } else {
                                    Tlog.d("RequestPermissions", permission.name + " ->  noLongerAsk");
                                    callback.onNoLongerAsk(permission.name);
                                }
                            }

                        }
                    }));
        }

        /**
         * Resets the counter so answers from an earlier round do not count toward this one.
         */
        public void requestAll() {
            RequestPermissions.permissionNum = 0;
            LogHelper.getInstance().appendLog("┃\n┃\t┣  cn.priladex.manager.service :: RequestPermissions.init()");

            // Once a previous round ended in GRANTED, the result is posted at once and nothing is
            // asked again.
            if (RequestPermissions.isGranted == RequestPermissions.PermissionCode.GRANTED) {
                RxBus.getInstance().post(new RxBusMsgObj(RxBusMsgObj.MsgTag.Permission, PermissionCode.GRANTED));
            } else {
                Iterator iterator = RequestPermissions.permissionList.iterator();

                while (iterator.hasNext()) {
                    final String permission = (String) iterator.next();
                    // Every branch of this callback ends in check(), so each listed permission
                    // adds exactly one answer to the round.
                    this.request(permission, new RequestPermissions.PermissionRequestCallback() {
                        @Override
                        public void onGranted(String permission) {
                            Helper.this.check();
                        }

                        @Override
                        public void onRefused(String permission) {
                            // One refusal is enough to make the round's result REFUSE.
                            RequestPermissions.isGranted = RequestPermissions.PermissionCode.REFUSE;
                            Helper.this.check();
                        }

                        @Override
                        public void onNoLongerAsk(String permission) {
                            RequestPermissions.isGranted = RequestPermissions.PermissionCode.NO_LONGER_ASK;
                            Helper.this.check();
                        }
                    });
                }
            }

        }
    }

    /**
     * Per-permission result callback; exactly one method is called for each answered permission.
     */
    public interface PermissionRequestCallback {
        void onGranted(String permission);

        void onRefused(String permission);

        void onNoLongerAsk(String permission);
    }

    /**
     * Holder class that gives lazy, thread-safe creation of the singleton.
     */
    private static class Builder {

        private static final RequestPermissions INSTANCE = new RequestPermissions();

        private Builder() {
        }

    }

    /**
     * Result codes stored in isGranted and posted in Permission events.
     */
    public static enum PermissionCode {
        GRANTED,
        REFUSE,
        NO_LONGER_ASK;

        private PermissionCode() {
        }
    }

}
