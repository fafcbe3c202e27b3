/*
 * Tests that the larkcore managers parse and return what the cloud started by StandInCloud.start()
 * answers. Before each test, signIn starts that cloud, calls init and gets a token through
 * verifyToken. The manager keeps that token, and the tests read it back with getsAccessToken() and
 * pass it to the product calls. Each test turns a manager's Observable into a plain value with
 * await, which runs the main looper until a value or an error arrives.
 */
package com.peltebex.larkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravitra.standin.AppCloud;
import com.dravitra.standin.StandInCloud;
import com.peltebex.larkcore.api.MessageListBean;
import com.peltebex.larkcore.api.ProductTypesBean;
import com.peltebex.larkcore.api.TokenBean;
import com.peltebex.larkcore.api.UpdateBean;
import com.peltebex.larkcore.product.LarkProductManager;
import com.peltebex.larkcore.user.LarkAuthManager;
import com.peltebex.larkcore.weather.LarkWeatherManager;
import com.peltebex.larkcore.weather.NormalWeatherBean;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The larkcore managers against the stand-in of the app's cloud: the URLs given to init are
 * replaced through the setting lark.server. A plain application: the app's start (its push
 * upload for the user whom an earlier test left signed in) would refresh the same tokens meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LarkCoreStandInTest {

    @Before
    public void signIn() {
        StandInCloud.start();
        // init runs first in every test, before any manager call.
        LarkCoreController.init("https://backend-east.example/", "https://notify-east.example/", "https://web-east.example/", false);
        TokenBean token = await(LarkAuthManager.verifyToken("oem-1", "app-1", "secret-1", 3,
                "lark-android", "lark-android-key", "uuid-alice", "alice@example.com"));
        // The manager must hold the token it just returned, or the calls below that pass
        // getsAccessToken() would send another one.
        assertEquals(token.getAccess_token(), LarkAuthManager.getsAccessToken());
    }

    @Test
    public void productCategoriesAndHomeNameComeFromTheCloud() {
        // The cloud returns one category with one second-level type, and every field checked here
        // comes from the parsed bean.
        List<ProductTypesBean> types = await(LarkProductManager.getProductCategoryList("lark-android", "1", "4"));
        assertEquals(1, types.size());
        assertEquals("Security", types.get(0).getTypeOne());
        assertEquals("Door sensor", types.get(0).getTypeTwo().get(0).getTypeName());
        assertEquals(4, types.get(0).getTypeTwo().get(0).getConnectType());

        // The Observable's value is not used, but await still fails on an error, so the rename is
        // confirmed before it is read back.
        await(LarkProductManager.updateHomeName("Holiday flat", LarkAuthManager.getsAccessToken()));
        assertEquals("Holiday flat", await(LarkProductManager.getHomeName(LarkAuthManager.getsAccessToken())));
    }

    @Test
    public void newerAppVersionAndMessagesOfTheUser() {
        UpdateBean update = await(LarkProductManager.checkVersion("20200403", "lark-android", "1"));
        assertEquals("1.1.0", update.getVersionName());
        assertFalse(update.isForceUpdate());

        MessageListBean messages = await(LarkProductManager.getMessages("uuid-alice", 1, 30, null, "en", "f_msg_type:alarm_msg"));
        assertEquals(2, messages.getMsg_list().size());
        assertEquals("Door sensor: low battery.", messages.getMsg_list().get(0).getMsg());
        // Checking from id "0" reports a new message, but checking from the max_id of the list
        // just read reports none.
        assertTrue(await(LarkProductManager.checkNewMsg("uuid-alice", "0")).isCheck_id());
        assertFalse(await(LarkProductManager.checkNewMsg("uuid-alice", messages.getMax_id())).isCheck_id());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheRequestRepeated() {
        String before = LarkAuthManager.getsAccessToken();
        // Every access token the cloud has issued becomes invalid, so the next request is refused
        // with the current token.
        AppCloud.expireAccessTokens();
        assertEquals(Integer.valueOf(2), await(LarkProductManager.getUnReadFeedbackCount()));
        // A count of 2 plus a changed token shows that the manager refreshed the token and
        // repeated the request.
        assertNotEquals(before, LarkAuthManager.getsAccessToken());
    }

    @Test
    public void weatherOfTheNearestPlace() {
        NormalWeatherBean weather = await(LarkWeatherManager.requsetWeatherNow("22.54,114.06", "en", "YOUR_WEATHER_API_KEY"));
        NormalWeatherBean.HeWeather6Bean now = weather.getHeWeather6().get(0);
        assertEquals("Shenzhen", now.getBasic().getLocation());
        assertEquals("Cloudy", now.getNow().getCond_txt());
    }

    /**
     * Answers are delivered on the main looper, which this (main) thread idles while it waits.
     */
    private static <T> T await(Observable<T> observable) {
        // test() subscribes at once, and the answers arrive only as the main looper is idled
        // below.
        TestObserver<T> observer = observable.test();
        long end = System.currentTimeMillis() + 10000;
        // A value does not end the stream, so the loop checks valueCount rather than relying on
        // observer.await alone, and it stops after 10 s.
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                observer.await(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        observer.assertNoErrors();
        // Only the first value is returned, and this throws if none arrived before the time limit.
        return observer.values().get(0);
    }
}
