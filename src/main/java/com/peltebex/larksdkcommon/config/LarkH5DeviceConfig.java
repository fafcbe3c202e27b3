/*
 * Loads a product's device description from device.json under the app's external files
 * "products/<productId>" folder and parses it into LarkH5DeviceInfo.
 */
package com.peltebex.larksdkcommon.config;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;

public class LarkH5DeviceConfig {


    public static LarkH5DeviceInfo loadDeviceJson(String productId) {
        File productsFolderFile = new File(PathUtils.getExternalAppFilesPath() + File.separator + "products");
        File productClickFile = new File(productsFolderFile.getAbsolutePath() + "/" + productId + "/device.json");
        String jsonString = FileIOUtils.readFile2String(productClickFile);
        LarkH5DeviceInfo deviceDetailBean = null;
        // If the file has no text, no parsing is attempted and the method returns null, so callers
        // must handle null.
        if (!TextUtils.isEmpty(jsonString)) {
            deviceDetailBean = GsonUtils.fromJson(jsonString, LarkH5DeviceInfo.class);
        }
        return deviceDetailBean;
    }

}
