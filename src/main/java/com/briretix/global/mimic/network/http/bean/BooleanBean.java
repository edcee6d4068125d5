/*
 * A response whose result is a single boolean, which stays false unless it is set.
 */
package com.briretix.global.mimic.network.http.bean;

public class BooleanBean extends ResponseBean {

    public boolean result;

}
