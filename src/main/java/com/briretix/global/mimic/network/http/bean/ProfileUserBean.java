/*
 * A plain holder of a user's nickname, icon, bduss, sex and birth strings; the no-arg constructor
 * leaves every field null.
 */
package com.briretix.global.mimic.network.http.bean;

public class ProfileUserBean {

    public String nickName;

    public String icon;

    public String bduss;

    public String sex;

    public String birth;

    public ProfileUserBean() {

    }

    /**
     * The arguments come as (budss, nickName, sex, birth, icon), which is not field order; the
     * first one fills bduss.
     */
    public ProfileUserBean(String budss, String nickName, String sex, String birth, String icon) {
        this.bduss = budss;
        this.sex = sex;
        this.birth = birth;
        this.icon = icon;
        this.nickName = nickName;
    }
}
