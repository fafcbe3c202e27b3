package com.peltebex.larkjs;

/**
 * Entry of the web side of the bridge: holds the app's callback for the pages' native requests.
 */
public class LarkJSController {

    public static Js2NativeCallback js2NativeCallback;

    public static void init(Js2NativeCallback callback) {
        js2NativeCallback = callback;
    }
}
