// Stands in for the JPush SDK (cn.jpush.android), which no registry serves: the app's receiver
// of push events, declared for action cn.jpush.android.intent.RECEIVE_MESSAGE. onReceive hands
// each event that JPushInterface sends to the matching callback.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String op = intent.getStringExtra(JPushInterface.EXTRA_OP);
        if (op == null) {
            return;
        }
        switch (op) {
            case JPushInterface.OP_REGISTER:
                onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_DATA));
                break;
            case JPushInterface.OP_CONNECTED:
                onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_DATA, false));
                break;
            case JPushInterface.OP_ALIAS:
                onAliasOperatorResult(context, (JPushMessage) intent.getSerializableExtra(JPushInterface.EXTRA_DATA));
                break;
            case JPushInterface.OP_ARRIVED:
                onNotifyMessageArrived(context, (NotificationMessage) intent.getSerializableExtra(JPushInterface.EXTRA_DATA));
                break;
            case JPushInterface.OP_OPENED:
                onNotifyMessageOpened(context, (NotificationMessage) intent.getSerializableExtra(JPushInterface.EXTRA_DATA));
                break;
            default:
                break;
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
