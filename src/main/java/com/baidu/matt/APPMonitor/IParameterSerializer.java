package com.baidu.matt.APPMonitor;

/**
 * Turns a hooked method's argument, field, method or return value into the text logged for it.
 */
public interface IParameterSerializer {
    String serialize(Object object);
}
