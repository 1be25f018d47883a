package com.melvonex.taskswitcher;

/**
 * Base type of the items placed on the widget grid.
 */
public class ItemInfo {
}
