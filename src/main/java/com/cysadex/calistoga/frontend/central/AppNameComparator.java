/*
 * Orders App objects by name, ignoring case; AppListRefreshTask sorts with the shared INSTANCE
 * before building rows.
 */
package com.cysadex.calistoga.frontend.central;

import java.util.Comparator;

public final class AppNameComparator implements Comparator {
    public static final AppNameComparator INSTANCE = new AppNameComparator();

    public final int compare(Object o1, Object o2) {
        App a1 = (App) o1;
        App a2 = (App) o2;

        return a1.name.compareToIgnoreCase(a2.name);
    }
}
