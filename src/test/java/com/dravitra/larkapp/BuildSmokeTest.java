/*
 * Checks under Robolectric that the built app's package id, version name and app name come through
 * AppUtils and the package as the build defines them.
 */
package com.dravitra.larkapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dravitra.larkapp.common.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {

    @Test
    public void appReadsItsNameAndVersionFromTheBuiltPackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(BuildConfig.APPLICATION_ID, context.getPackageName());
        assertEquals("1.0.0", AppUtils.getAppVersionName(context));
        // The expected name is the app_name string of the com.dravitra.phoneservice R class.
        assertEquals(context.getString(com.dravitra.phoneservice.R.string.app_name), AppUtils.getAppName(context));
    }
}
