/*
 * Holds a feedback submission's device, app, network and contact details plus a description and
 * type, all as strings; the isSuccess field is separate from message.isSuccess().
 */
package com.briretix.global.mimic.network.http.bean;

public class FeedBackBean extends ResponseBean {


    public String mobile_screen_size;

    public String mobile_cuid;

    public String mobile_app_name;

    public String mobile_app_version;

    public String mobile_os_version;

    public String mobile_os_name;

    public String mobile_brand;

    public String mobile_model;

    public String description;

    public String mobile_net_type;

    public String extend_contact_type;

    public String extend_contact;

    public String feedback_type;

    public String productLine;

    public boolean isSuccess;
}
