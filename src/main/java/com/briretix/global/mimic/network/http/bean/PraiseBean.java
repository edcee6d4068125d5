package com.briretix.global.mimic.network.http.bean;

/**
 * This class analysis the video praise return message json data.
 */

public class PraiseBean extends ResponseBean {

    /**
     * option_status sits directly on the bean, not under a result object.
     */
    public boolean option_status;

}
