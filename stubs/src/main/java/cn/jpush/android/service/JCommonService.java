// Stands in for the JPush SDK (cn.jpush.android), which no registry serves: the service an app
// subclasses for JPush; the stand-in push service needs nothing from it.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
