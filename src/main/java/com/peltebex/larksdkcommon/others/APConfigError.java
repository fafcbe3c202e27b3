package com.peltebex.larksdkcommon.others;

/**
 * Error of an AP-mode provisioning run; the code names the failed step (3: registration timed
 * out).
 */
public class APConfigError extends Exception {

    public APConfigError(int code, Throwable cause) {
        super("AP config error " + code, cause);
    }
}
