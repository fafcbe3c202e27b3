package com.peltebex.larkcore.api;

/**
 * Answer of the weather call by coordinates; nothing reads it.
 */
public class WeatherBean {
}
