package com.rentedex.cmp.m3_base.db.module;

import io.realm.annotations.RealmModule;

/** The app's stored classes: all of them. */
@RealmModule(allClasses = true)
public class CMPDefaultRealmModule {
}
