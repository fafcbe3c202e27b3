package com.dravitra.larkairkiss;

import java.util.List;

/**
 * 一组UDP包，只靠包长携带信息
 */
public interface IDataCode {
    /**
     * @return 依次要发送的包长
     */
    List<Short> getShorts();
}
