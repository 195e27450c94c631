/*
 * Stand-in for the MaterialStyledDialogs library (com.github.javiersantos.materialstyleddialogs),
 * not the real library. Written from the app's calls in the update prompts of
 * com.velrivia.chowki.admin.Home_Admin_Activity and com.velrivia.s10.user.Home_User_Activity; it
 * holds only the style those prompts ask for.
 */
package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    /** A coloured header that shows the icon, above the title and description. */
    HEADER_WITH_ICON
}
