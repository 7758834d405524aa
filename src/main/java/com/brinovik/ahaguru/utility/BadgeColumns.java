/*
 * Column name constants for badge records, visible only within this package.
 */
package com.brinovik.ahaguru.utility;

interface BadgeColumns {
    String ID="_id";
    String PACKAGE = "package";
    String CLASS = "class";
    String BADGE_COUNT = "badgecount";
    String ICON = "icon";

}
