/*
 * Read-only model of a current-weather answer: a list of entries, each with a basic block holding
 * the location name, a now block with the readings, and a status string. LarkWeatherManager checks
 * the list and the first entry's status before a bean reaches its subscribers.
 */
package com.peltebex.larkcore.weather;

import java.util.List;

/**
 * Current weather in the HeWeather s6 shape: {@code {"HeWeather6":[{"basic":..,"now":..,"status":"ok"}]}}.
 */
public class NormalWeatherBean {
    /**
     * Spelled with the capital letter of the "HeWeather6" key in the shape above.
     */
    private List<HeWeather6Bean> HeWeather6;

    public List<HeWeather6Bean> getHeWeather6() {
        return HeWeather6;
    }

    /**
     * One answer entry; LarkWeatherManager checks only the first.
     */
    public static class HeWeather6Bean {
        private BasicBean basic;
        private NowBean now;
        /**
         * "ok", or the reason there is no weather (e.g. "unknown location", "invalid key").
         */
        private String status;

        public BasicBean getBasic() {
            return basic;
        }

        public NowBean getNow() {
            return now;
        }

        /**
         * A null status counts as failure in LarkWeatherManager, the same as any text other than
         * "ok".
         */
        public String getStatus() {
            return status;
        }

        public static class BasicBean {
            private String location;

            public String getLocation() {
                return location;
            }
        }

        /**
         * Every reading is kept as a string, numbers included, so callers must parse them before
         * comparing or computing.
         */
        public static class NowBean {
            private String cond_code;
            private String cond_txt;
            private String fl;
            private String hum;
            private String pcpn;
            private String pres;
            private String tmp;
            private String vis;
            private String wind_dir;
            private String wind_sc;
            private String wind_spd;

            public String getCond_code() {
                return cond_code;
            }

            public String getCond_txt() {
                return cond_txt;
            }

            public String getFl() {
                return fl;
            }

            public String getHum() {
                return hum;
            }

            public String getPcpn() {
                return pcpn;
            }

            public String getPres() {
                return pres;
            }

            public String getTmp() {
                return tmp;
            }

            public String getVis() {
                return vis;
            }

            public String getWind_dir() {
                return wind_dir;
            }

            public String getWind_sc() {
                return wind_sc;
            }

            public String getWind_spd() {
                return wind_spd;
            }
        }
    }
}
