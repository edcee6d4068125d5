/*
 * Screen hooks that BaseActivity.onCreate calls in a fixed order.
 */
package com.briretix.global.mimic.view;

public interface UI {

    int getMainLayout();

    void beforeCreateView();

    void initialView();

    void initialData();

    void setListener();
}
