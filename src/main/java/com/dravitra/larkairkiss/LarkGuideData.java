/*
 * Every instance returns the same four EasyConfig guide lengths from one shared fixed-size list.
 */
package com.dravitra.larkairkiss;

import java.util.Arrays;
import java.util.List;

/**
 * EasyConfig的引导码：包长1048、1047、1046、1045，设备靠它锁定信道并算出包长偏移
 */
public class LarkGuideData implements IDataCode {
    private static final List<Short> GUIDE = Arrays.asList((short) 1048, (short) 1047, (short) 1046, (short) 1045);

    @Override
    public List<Short> getShorts() {
        return GUIDE;
    }
}
