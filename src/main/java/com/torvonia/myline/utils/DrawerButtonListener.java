/*
 * Two callbacks through which a view asks its host to open or close a drawer layout.
 */
package com.torvonia.myline.utils;

public interface DrawerButtonListener {
    void openDrawerLayout();
    void closeDrawerLayout();
}
