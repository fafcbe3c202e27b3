package com.peltebex.larksdkcommon.group.beans;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.google.gson.annotations.Expose;

/**
 * One page of a property's datapoints from the device service, read with the Ayla SDK's Gson
 * (snake_case names, @Expose fields only). T is the value type the caller parses for.
 */
public class PropertyDatapointsBean<T> {

    @Expose
    private AylaDatapoint.Wrapper<T>[] datapoints;
    @Expose
    private MetaBean meta;

    public AylaDatapoint.Wrapper<T>[] getDatapoints() {
        return datapoints;
    }

    public MetaBean getMeta() {
        return meta;
    }

    /**
     * Paging data; nextPage is the cursor of the following page, empty or null on the last one.
     */
    public static class MetaBean {
        @Expose
        private String nextPage;

        public String getNextPage() {
            return nextPage;
        }
    }
}
