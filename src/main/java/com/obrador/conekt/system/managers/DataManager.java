/*
 * A private constructor makes init the only way to get a DataManager. getCardDao passes each call
 * on to the shared ConektDatabase instance.
 */
package com.obrador.conekt.system.managers;

import android.content.Context;

import com.obrador.conekt.system.data.CardDao;
import com.obrador.conekt.system.data.ConektDatabase;

/**
 * Opens the app's Room database and hands out its DAO.
 */
public class DataManager {
    private final ConektDatabase database;

    private DataManager(ConektDatabase database) {
        this.database = database;
    }

    public static DataManager init(Context context) {
        return new DataManager(ConektDatabase.Companion.getInstance(context));
    }

    public CardDao getCardDao() {
        return database.cardDao();
    }
}
