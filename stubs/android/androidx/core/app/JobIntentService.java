// Stand-in for AndroidX core's JobIntentService: enqueueWork makes the service with the application context and runs onHandleWork on one background thread.
package androidx.core.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void enqueueWork(Context context, Class<?> cls, int jobId, final Intent work) {
        final JobIntentService service;
        try {
            // Unlike AndroidX, where the system starts the service, each call here makes a new
            // instance and destroys it after its work.
            service = (JobIntentService) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                service.onHandleWork(work);
                service.onDestroy();
            }
        });
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
