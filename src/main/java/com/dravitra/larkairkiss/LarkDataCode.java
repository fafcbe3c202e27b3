/*
 * Two packet lengths, fixed at construction, that carry one byte of an EasyConfig packet together
 * with its position.
 */
package com.dravitra.larkairkiss;

import java.util.Arrays;
import java.util.List;

/**
 * EasyConfig的一个数据码：两个包，第一个包长是0x200加序号（0-255），第二个是0x100加这个字节
 */
public class LarkDataCode implements IDataCode {
    public static final short INDEX_BASE = 0x200;
    public static final short VALUE_BASE = 0x100;

    private final List<Short> shorts;

    public LarkDataCode(int index, byte value) {
        // Both parts are masked to 0..255: index 3 with byte 0x41 gives 0x203 and 0x141, and byte
        // -1 gives 0x1FF.
        shorts = Arrays.asList((short) (INDEX_BASE + (index & 0xFF)), (short) (VALUE_BASE + (value & 0xFF)));
    }

    @Override
    public List<Short> getShorts() {
        return shorts;
    }
}
