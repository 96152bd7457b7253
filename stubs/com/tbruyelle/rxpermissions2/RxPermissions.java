/*
 * Unlike RxPermissions, which asks for all ungranted permissions in one system request, this
 * stub's concatMap asks for one permission at a time and waits for each answer before asking for
 * the next.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for RxPermissions 0.9 (not served; the Activity constructor is 0.9's), holding only the
 * members RequestPermissions calls. A permission not yet granted is asked of the system through a
 * headless fragment of the activity; each answer is emitted as a Permission.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.fromArray(permissions).concatMap(name -> isGranted(name)
                ? Observable.just(new Permission(name, true, false)) : ask(name));
    }

    private Observable<Permission> ask(String name) {
        FragmentManager manager = activity.getFragmentManager();
        AskFragment fragment = (AskFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new AskFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        PublishSubject<Permission> answer = PublishSubject.create();
        fragment.answers.put(name, answer);
        fragment.requestPermissions(new String[]{name}, 1);
        return answer;
    }

    public static class AskFragment extends Fragment {
        final Map<String, PublishSubject<Permission>> answers = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            for (int i = 0; i < names.length; i++) {
                PublishSubject<Permission> answer = answers.remove(names[i]);
                if (answer != null) {
                    answer.onNext(new Permission(names[i], results[i] == PackageManager.PERMISSION_GRANTED,
                            shouldShowRequestPermissionRationale(names[i])));
                    answer.onComplete();
                }
            }
        }
    }
}
