/*
 * Declares an empty package-private class with no members.
 */
package com.velrivia.s10.dashboard;

class DashBoardPlaceholderG {
}
