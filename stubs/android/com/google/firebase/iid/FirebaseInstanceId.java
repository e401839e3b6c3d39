// Stand-in for Firebase instance id's FirebaseInstanceId: one generated token per process, given through a completed Task whose listeners run on the main thread.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /**
     * Succeeds at once with a token made fresh for each process; Firebase may finish the task
     * later or fail it, and keeps its token across restarts.
     */
    public Task<InstanceIdResult> getInstanceId() {
        return new CompletedTask(new InstanceIdResult() {
            @Override
            public String getToken() {
                return mToken;
            }
        });
    }

    private static class CompletedTask extends Task<InstanceIdResult> {
        private final InstanceIdResult mResult;

        CompletedTask(InstanceIdResult result) {
            mResult = result;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public InstanceIdResult getResult() {
            return mResult;
        }

        @Override
        public Task<InstanceIdResult> addOnCompleteListener(final OnCompleteListener<InstanceIdResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
