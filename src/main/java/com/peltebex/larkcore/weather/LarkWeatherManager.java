/*
 * Wraps the server's current-weather call and turns failures reported inside a successful answer
 * into stream errors, so subscribers receive only answers whose first entry says "ok".
 */
package com.peltebex.larkcore.weather;

import com.peltebex.larkcore.LarkCoreController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * <p>desc:  天气<p>
 */
public class LarkWeatherManager {

    /**
     * Current weather at a location ("lat,lng" or a city); emits only an answer whose first entry
     * has status "ok", errors otherwise.
     */
    public static Observable<NormalWeatherBean> requsetWeatherNow(String location, String lang, String key) {
        return LarkCoreController.sServerInstance
                .getWeaterNow(location, lang, key)
                .flatMap(new Function<NormalWeatherBean, ObservableSource<NormalWeatherBean>>() {
                    @Override
                    public ObservableSource<NormalWeatherBean> apply(NormalWeatherBean bean) throws Exception {
                        // A null or empty list errors with "no weather" before get(0) is reached,
                        // where it would otherwise throw.
                        if (bean.getHeWeather6() == null || bean.getHeWeather6().isEmpty()) {
                            return Observable.error(new Throwable("no weather"));
                        }
                        String status = bean.getHeWeather6().get(0).getStatus();
                        // Comparing from the literal tolerates a null status, which errors with a
                        // Throwable whose message is null.
                        if (!"ok".equals(status)) {
                            return Observable.error(new Throwable(status));
                        }
                        return Observable.just(bean);
                    }
                });
    }
}
