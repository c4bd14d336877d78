/*
 * Pairs a View, which shows update data or switches to an action, with an Action that loads
 * config.
 */
package com.eltator.jubaofang.controller;

import com.eltator.jubaofang.pojo.Config;

public interface MainContract {

    interface View {

        void showUpdateView(Config.DataEntity data);

        void toActionView(String action);
    }

    interface Action {

        void loadConfig();
    }
}
